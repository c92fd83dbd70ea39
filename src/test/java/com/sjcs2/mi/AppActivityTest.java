/*
 * Checks, on the AppActivity that GameTestBase has just created, that creation publishes the
 * activity to its static users and that each forwarded callback reaches the SDK manager in order.
 * Expectations are read from the log lines written by the SDK and the Lua bridge, so the strings
 * compared here must match those log formats exactly. Two tests swap APPAplication.gSdkMgr for a
 * recording subclass after creation; this relies on AppActivity reading that field at every
 * callback. The class also covers PhoneInfoMgr's IMEI and LaunchVideoView's scaling.
 */
package com.sjcs2.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.sdk.APPAplication;
import org.cocos2dx.lua.sdk.LaunchVideoView;
import org.cocos2dx.lua.sdk.PhoneInfoMgr;
import org.cocos2dx.lua.sdk.SdkMgr;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game activity's start and what it hands on to the SDK manager. */
public class AppActivityTest extends GameTestBase {

	@Test
	public void createHandsTheActivityToTheSdkBridgeAndSystemHelpers() {
		assertSame(activity, AppActivity.s_instance);
		assertSame(activity, PhoneInfoMgr.activity);
		assertSame(activity, APPAplication.gSdkMgr.activity);
		// The init line carries the activity as its context and status 0, the status GameTestBase
		// set before creation.
		assertTrue(sdkCalls().contains("init SdkInitInfo{mCtx=" + activity + "} status 0"));
		assertFalse(AppActivity.isEnterGame());
		// A battery receiver registered on the application is the visible trace that
		// SystemManager.init ran during onCreate.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));

		APPAplication.gWebAppInterface.callLuaProxyFunction("ping", "a=1");
		// The bridge is expected to join the function name and its argument with '&' before
		// logging the Lua call.
		assertEquals(Collections.singletonList("callLuaProxyFunction ping&a=1"), luaCalls());
	}

	@Test
	public void lifecycleIntentsAndResultsReachTheSdk() {
		int before = sdkCalls().size();
		// Each step drives the matching activity callback. restart is expected to log onReStart
		// before the onStart that follows it.
		controller.pause().stop().restart().resume().newIntent(new Intent("game.push"));
		activity.startActivityForResult(new Intent("pay.page"), 77);
		// A cancelled result still reaches the SDK, logged with result code 0, even though
		// AppActivity returns before the image handlers.
		shadowOf(activity).receiveResult(new Intent("pay.page"), Activity.RESULT_CANCELED, null);
		controller.pause().stop().destroy();
		List<String> calls = sdkCalls().subList(before, sdkCalls().size());
		assertEquals(Arrays.asList("onPause", "onStop", "onReStart", "onStart", "onResume",
				"onNewIntent Intent { act=game.push }", "onActivityResult 77 0", "onPause", "onStop", "sdkDestroy"), calls);
	}

	@Test
	public void keysStateAndConfigurationReachTheSdk() {
		final List<String> calls = new ArrayList<String>();
		// Installed after creation, so only callbacks from this point on reach these overrides.
		APPAplication.gSdkMgr = new SdkMgr() {
			@Override
			public boolean onBackPressed(Activity activity) {
				calls.add("back");
				return true;
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
				calls.add("save");
			}

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				calls.add("permissions " + requestCode);
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				calls.add("configuration");
			}
		};
		// HOME goes first to the inherited SdkMgr.onKeyDown, because the anonymous subclass
		// doesn't override it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		activity.onBackPressed();
		controller.saveInstanceState(new Bundle());
		activity.onRequestPermissionsResult(5, new String[0], new int[0]);
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(Arrays.asList("back", "save", "permissions 5", "configuration"), calls);
		// The SDK handled back, so no exit dialog was asked for.
		assertFalse(sdkCalls().contains("sdkExit"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void imeiIsTheDeviceId() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Relies on the permission granted above. PhoneInfoMgr.IMEI is expected to return the
		// telephony device id unchanged.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		assertEquals("861234567890123", PhoneInfoMgr.IMEI());
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void launchVideoIsScaledToFillTheScreen() {
		LaunchVideoView video = new LaunchVideoView(activity);
		video.setLayoutParams(new ViewGroup.LayoutParams(720, 1280));
		video.setMeasure(720, 1280);
		assertEquals(1080, video.getLayoutParams().width);
		assertEquals(1920, video.getLayoutParams().height);
	}
}
