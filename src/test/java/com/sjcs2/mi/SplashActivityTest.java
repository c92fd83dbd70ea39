/*
 * Launches SplashActivity as the launcher intent names it and checks both start paths. On a first
 * start, when NB_FIRST_START holds no FIRST_START key, a consent dialog appears. Accepting writes
 * false and starts AppActivity, declining finishes without storing anything, and the dialog's two
 * links open the agreement and privacy screens. On later starts no dialog shows, and AppActivity
 * opens after a 100 ms delay on the main looper.
 */
package com.sjcs2.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.sdk.APPAplication;
import org.cocos2dx.lua.sdk.PrivacyActivity;
import org.cocos2dx.lua.sdk.ProtocolActivity;
import org.cocos2dx.lua.sdk.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: splash image, the consent dialog on first start, and the agreement screens. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static SharedPreferences firstStart() {
		// Must name the same preference file the splash screen uses, or the stored flag would be
		// invisible to these checks.
		return RuntimeEnvironment.getApplication().getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE);
	}

	/** Starts the activity that the manifest names for the launcher. */
	private static SplashActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails fast if the manifest's launcher is not SplashActivity, since the rest of the class
		// assumes it is.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
	}

	private static AlertDialog consent() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String startedActivity(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started. getNextStartedActivity also consumes the intent, so a
		// second call yields the next one.
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Depth-first search over children in index order, returning the first TextView whose text
	 * contains the fragment, or null.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void splashFillsTheScreenAndSwallowsBack() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof APPAplication);
		SplashActivity splash = launch();
		// The splash image is expected to be the first child of the content frame.
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);

		// Back is consumed and the activity keeps running, so the splash screen can't be left with
		// back.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());
	}

	@Test
	public void acceptingConsentStoresItAndOpensTheGame() {
		SplashActivity splash = launch();
		consent().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getBoolean defaults to true here, so the assertion passes only if false was actually
		// written.
		assertFalse(firstStart().getBoolean("FIRST_START", true));
		assertEquals(AppActivity.class.getName(), startedActivity(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void decliningConsentStoresNothingSoTheNextStartAsksAgain() {
		SplashActivity splash = launch();
		AlertDialog first = consent();
		// The neutral button is the decline path.
		first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(startedActivity(splash));
		// The key must be absent, not merely true, so the next launch counts as a first start.
		assertFalse(firstStart().contains("FIRST_START"));

		launch();
		// A different dialog instance shows the second launch asked again rather than reusing the
		// first dialog.
		assertTrue(consent() != first);
	}

	@Test
	public void consentLinksOpenTheAgreementScreens() {
		SplashActivity splash = launch();
		TextView content = findText(consent().getWindow().getDecorView(), "《用户协议》");
		Spanned text = (Spanned) content.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// getSpans promises no order, so the links are sorted by position. This pairs the first
		// link with the agreement screen and the second with the privacy screen.
		Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
		assertEquals(2, links.length);

		Class<?>[] screens = { ProtocolActivity.class, PrivacyActivity.class };
		int[] texts = { R.string.protocol_text, R.string.privacy_text };
		for (int i = 0; i < links.length; i++) {
			links[i].onClick(content);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			// The screen is matched by its full resource text, which shows each link opened the
			// screen carrying its own text.
			assertNotNull(findText(screen.getWindow().getDecorView(), screen.getString(texts[i])));
		}
	}

	@Test
	public void laterStartOpensTheGameAfter100ms() {
		// commit writes synchronously, so the flag is stored before the activity reads it.
		firstStart().edit().putBoolean("FIRST_START", false).commit();
		SplashActivity splash = launch();
		assertNull(ShadowDialog.getLatestDialog());
		// Nothing starts during setup, because the start is posted with a delay.
		assertNull(startedActivity(splash));
		// Advancing exactly 100 ms is enough for the delayed start to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(AppActivity.class.getName(), startedActivity(splash));
		assertTrue(splash.isFinishing());
	}
}
