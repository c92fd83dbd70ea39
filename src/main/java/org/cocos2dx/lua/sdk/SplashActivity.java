/*
 * Launch screen that shows a full-screen splash image. On first launch it asks for consent to the
 * user agreement and privacy policy; otherwise it moves on to AppActivity after 100 ms. Consent is
 * kept in the private preferences file NB_FIRST_START under FIRST_START, which defaults to true.
 * Only agreeing writes false, so declining closes the screen and the dialog appears again on the
 * next launch.
 */
package org.cocos2dx.lua.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sjcs2.mi.R;

import org.cocos2dx.lua.AppActivity;

public class SplashActivity extends Activity {
	public static boolean fullScreen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable drawable = getResources().getDrawable(R.drawable.splash);
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(drawable);
		// FIT_XY stretches the image to fill the view without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		Display display = getWindowManager().getDefaultDisplay();
		// The view is sized to the default display's full width and height in pixels.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(display.getWidth(), display.getHeight());
		imageView.setLayoutParams(layoutParams);
		setContentView(imageView);
		isFirstStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed here, so the splash can't be left before it navigates on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;

		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检测app是否是第一次启动
	 */
	public void isFirstStart() {
		final SharedPreferences preferences = getSharedPreferences("NB_FIRST_START", MODE_PRIVATE);

		// A missing key counts as a first launch, so a fresh install always sees the dialog.
		boolean first_start = preferences.getBoolean("FIRST_START", true);
		if (first_start) {
			// 初始化
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			TextView title = new TextView(this);
			title.setText(Html.fromHtml("<font color='#008b8b'>个人信息保护指引</font>"));
			title.setPadding(0, 30, 0, 15);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(18);
			title.setTextColor(Color.BLACK);

			// The message is a plain paragraph followed by two colored clickable spans joined by a
			// conjunction. The spans open ProtocolActivity and PrivacyActivity, and the dialog
			// stays open underneath.
			SpannableStringBuilder str = new SpannableStringBuilder(
					"欢迎下载本游戏，我们非常重视个人信息和隐私保护。请在使用我们的服务前，请您务必打开链接并谨慎阅读《用户协议》和《隐私政策》全部内容，为了提供完整的游戏体验，我们会向您申请必要的权限和信息。您可选择同意或拒绝权限申请，如果拒绝可能会导致部分游戏体验异常。权限和信息包括：设备信息：读取唯一设备识别符，保障账号使用安全，及读取设备唯一标识用于保护账号安全 储存空间：实现应用程序对游戏资源及相关文件的缓存与取用。");
			SpannableString spannableString = new SpannableString("《用户协议》");
			spannableString.setSpan(new ClickableSpan() {

				@Override
				public void onClick(@NonNull View widget) {
					Intent intent = new Intent(SplashActivity.this, ProtocolActivity.class);
					startActivity(intent);
				}
			}, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, spannableString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.append(spannableString);
			str.append("与");
			SpannableString spannableString2 = new SpannableString("《隐私政策》");
			spannableString2.setSpan(new ClickableSpan() {

				@Override
				public void onClick(@NonNull View widget) {
					Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
					startActivity(intent);
				}
			}, 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, spannableString2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.append(spannableString2);
			str.append("条款，同意后开启我们的服务。");

			TextView content = new TextView(this);
			content.setMovementMethod(LinkMovementMethod.getInstance()); // 不设置无法响应点击事件
			content.setText(str);
			// A white tap highlight on the white dialog background leaves no visible flash on the
			// links.
			content.setHighlightColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
			content.setPadding(40, 0, 40, 0);
			content.setTextSize(16);
			content.setLineSpacing(8, 1);
			content.setTextColor(Color.parseColor("#5C5C5C"));

			// 获取圆角样式
			GradientDrawable myGrad = new GradientDrawable();
			// 设置样式为矩形
			myGrad.setShape(GradientDrawable.RECTANGLE);
			// 弧度
			myGrad.setCornerRadius(30);
			// 背景
			myGrad.setColor(Color.WHITE);

			builder.setCustomTitle(title) // 设置标题
					.setView(content) // 设置Content
					.setCancelable(false) // 不可点击返回键关闭对话框
					.setPositiveButton("同意", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Consent is saved before AppActivity starts and the splash finishes,
							// so later launches take the delayed path instead.
							SharedPreferences.Editor edit = preferences.edit();
							edit.putBoolean("FIRST_START", false);
							edit.apply();
							startActivity(new Intent(SplashActivity.this, AppActivity.class));
							finish();
						}
					}).setNeutralButton("不同意", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining only finishes the activity and leaves the preference
							// untouched.
							finish();
						}
					});

			Dialog dialog = builder.create();

			// The window exists only after create, so the rounded white background is applied
			// between create and show.
			dialog.getWindow().setBackgroundDrawable(myGrad); // 设置对话框背景

			dialog.show();

		} else {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("FIRST_START", false);//去除首次启动的保护对话框
			edit.apply();
			// Posted from onCreate, the runnable runs on the main thread and replaces the splash
			// with AppActivity.
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(SplashActivity.this, AppActivity.class));
					finish();
				}
			};

			handler.postDelayed(runnable, 100);

		}

	}

}
