/*
 * Gives each subclass test a newly created AppActivity. Before that, it resets the static SDK
 * manager and QYManager's init status and login account, so no state leaks between tests. The
 * helpers push call strings through SystemManager.callNativeProxyFunction, drain the main looper,
 * and read back ShadowLog messages by tag.
 */
package com.sjcs2.mi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pgame.sdkall.QYManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SystemManager;
import org.cocos2dx.lua.sdk.APPAplication;
import org.cocos2dx.lua.sdk.SdkMgr;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game activity as the splash screen does, with a fresh SDK manager and the SDK
 * stand-in answering success, and reads what Lua and the SDK were given from the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void startGame() {
		// Replaced before the activity is built, because onCreate hands the activity to whatever
		// gSdkMgr holds at that moment.
		APPAplication.gSdkMgr = new SdkMgr();
		QYManager.getInstace().setInitStatus(0);
		QYManager.getInstace().setLoginAccount(null);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	/** Lua's call into Java, as the game makes it. */
	protected static void lua(String call) {
		SystemManager.callNativeProxyFunction(call);
		// Idles so that anything the call posts to the main thread has run before lua returns.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached Lua globals, as "name value". */
	protected static List<String> luaCalls() {
		return messages("Cocos2dxLuaJavaBridge");
	}

	/** What the SDK stand-in was given. */
	protected static List<String> sdkCalls() {
		return messages("QYManager");
	}

	protected static List<String> messages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
