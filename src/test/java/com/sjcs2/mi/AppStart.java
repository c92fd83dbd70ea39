/*
 * Plays a first launch end to end instead of asserting. It resolves the launcher activity through
 * the package manager and builds it. It then clicks the positive button of the latest dialog, lets
 * the main looper run, and builds AppActivity from the intent the splash screen started. Each step
 * is logged under the AppStart tag.
 */
package com.sjcs2.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SystemAPI;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a first-time user would, under Robolectric, with the log on stdout: the
 * launcher activity from the manifest, the consent dialog accepted, then the game activity.
 * Run by the README's start command; its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static final String TAG = "AppStart";

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Log.i(TAG, "launcher: " + launch.getComponent().getClassName());
		// Loaded by name, so the run follows whichever launcher the manifest declares rather than
		// a fixed class.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
		Log.i(TAG, "consent dialog showing: " + consent.isShowing());
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the splash screen's started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Log.i(TAG, "consent accepted; splash finishing: " + splash.isFinishing());

		Intent next = shadowOf(splash).getNextStartedActivity();
		Log.i(TAG, "started: " + next.getComponent().getClassName());
		// Built from the captured intent, so AppActivity gets exactly what the splash screen sent.
		Robolectric.buildActivity(AppActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Log.i(TAG, "AppActivity running: " + (AppActivity.s_instance != null) + "; memory string for native: "
				+ SystemAPI.getMemroyStr() + " MB");
	}
}
