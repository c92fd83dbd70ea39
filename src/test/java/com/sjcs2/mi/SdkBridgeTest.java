/*
 * Drives the paths from Lua to the SDK end to end. Each test sends a call string through
 * SystemManager.callNativeProxyFunction, then checks the lines QYManager and the Lua bridge
 * logged, or the latest toast. Call strings are a bare name or name@key=value&..., and ROLE holds
 * the role fields shared by the report tests. QYManager's init status and login account, set
 * before the call, choose which success or failure branch runs.
 */
package com.sjcs2.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.entity.CallbackInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SystemManager;
import org.cocos2dx.lua.sdk.APPAplication;
import org.cocos2dx.lua.sdk.SdkMgr;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Lua's calls through WebAppInterface and SdkMgr to the channel SDK, and the answers to Lua. */
public class SdkBridgeTest extends GameTestBase {
	/**
	 * The trailing type= is left open, and each report case appends its own Lua type code.
	 */
	private static final String ROLE = "roleId=7&roleLevel=12&serverId=s1&roleName=Li&serverName=One"
			+ "&roleCTime=100&balance=50&partyName=P&roleUpdateTime=200&type=";

	private static CallbackInfo account() {
		CallbackInfo account = new CallbackInfo();
		account.timestamp = "1700000000";
		account.userId = "u42";
		account.platformId = "mi";
		account.sign = "abc";
		return account;
	}

	@Test
	public void failedInitToastsAndRetriesEverySecondUntilItSucceeds() {
		// Set to fail before the activity is built, so the init made during onCreate fails.
		QYManager.getInstace().setInitStatus(1);
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertEquals("[Demo端] -> \n初始化失败", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second later, two failing inits are expected: the one from onCreate plus one retry.
		assertEquals(2, count(sdkCalls(), "init SdkInitInfo{mCtx=" + game + "} status 1"));

		QYManager.getInstace().setInitStatus(0);
		// Six more seconds give exactly one successful init, so retrying is expected to stop once
		// init succeeds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, count(sdkCalls(), "init SdkInitInfo{mCtx=" + game + "} status 0"));
	}

	@Test
	public void loginSendsTheAccountToLua() {
		QYManager.getInstace().setLoginAccount(account());
		lua("loginSdk");
		assertEquals(Collections.singletonList(
				"callLuaProxyFunction updateUserInfo&timestamp=1700000000&userId=u42&platformId=mi&sign=abc"), luaCalls());
	}

	@Test
	public void loginAskedBeforeInitStartsWhenInitSucceeds() {
		QYManager.getInstace().setInitStatus(1);
		QYManager.getInstace().setLoginAccount(account());
		APPAplication.gSdkMgr = new SdkMgr();
		Robolectric.buildActivity(AppActivity.class).setup();
		lua("loginSdk");
		// While init is still failing, the login is held back rather than sent to the SDK.
		assertFalse(sdkCalls().contains("login"));

		QYManager.getInstace().setInitStatus(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(sdkCalls().contains("login"));
		// Once the retry succeeds, the held login runs, and the account reaches Lua exactly once.
		assertEquals(1, luaCalls().size());
	}

	@Test
	public void failedLoginShowsItsMessage() {
		lua("loginSdk");
		assertEquals("[Demo端] -> \nno account signed in", ShadowToast.getTextOfLatestToast());
		assertTrue(luaCalls().isEmpty());
	}

	@Test
	public void logoutReopensTheSdkLoginUntilLuaIsLoadedThenGoesToLuasLogin() {
		lua("accountSwitch@");
		// Before luaAllLoadReady, a logout is expected to reopen the SDK login and tell Lua
		// nothing.
		assertEquals(Arrays.asList("logout", "login"), sdkCalls().subList(sdkCalls().size() - 2, sdkCalls().size()));
		assertTrue(luaCalls().isEmpty());

		lua("luaAllLoadReady");
		lua("logout");
		// After luaAllLoadReady, logout goes to Lua instead, with isLogin=1.
		assertEquals(Collections.singletonList("callLuaProxyFunction logoutToUiLogin&isLogin=1"), luaCalls());
	}

	@Test
	public void payReachesTheSdkAsAnOrder() {
		lua("pay@cpOrderID=A1&roleId=7&roleName=Li&ext=e&productId=p6&money=600&cpCallbackUrl=http://localhost/cb"
				+ "&productName=Gold&gameGold=60");
		// The expected order shows the field mapping: cpOrderID becomes cpOrderId, ext becomes
		// callBackStr, and cpCallbackUrl becomes noticeUrl. payType 1, moreCharge 0 and rate 1000
		// are filled in without appearing in Lua's string.
		assertTrue(sdkCalls().contains("pay QYPayInfo{cpOrderId=A1, roleId=7, roleName=Li, callBackStr=e, productId=p6,"
				+ " money=600, noticeUrl=http://localhost/cb, payType=1, moreCharge=0, productName=Gold, rate=1000,"
				+ " gameGold=60}"));
	}

	@Test
	public void nonNumericMoneyFromTheGlThreadSendsNoOrder() throws InterruptedException {
		// Called from a thread other than the main one, as the GL thread would, with money that
		// isn't a number.
		Thread gl = new Thread(() -> SystemManager.callNativeProxyFunction("pay@cpOrderID=A2&money=abc"));
		gl.start();
		gl.join();
		idle();
		// Joining and idling first means any posted pay would already have run, so a count of zero
		// really means no order was sent.
		assertEquals(0, count(sdkCalls(), "pay"));
	}

	@Test
	public void roleReportsMapLuaTypesToSdkInfoTypes() {
		assertFalse(AppActivity.isEnterGame());
		String[][] cases = { { "reportCreateRole", "2", "1" }, { "reportUpdateRole", "3", "0" },
				{ "enterGame", "4", "2" }, { "reportUpdateRole", "5", "1" } };
		for (String[] c : cases) {
			lua(c[0] + "@" + ROLE + c[1]);
			String last = sdkCalls().get(sdkCalls().size() - 1);
			assertEquals(c[0], "sdkRoleInfo RoleInfos{roleId=7, roleLevel=12, serverId=s1, roleName=Li, serverName=One,"
					+ " createRoleTime=100, balance=50, partyName=P, roleUpLevelTime=200, infoType=" + c[2] + "}", last);
		}
		// Only the enterGame row should have switched on the flag that was false at the start.
		assertTrue(AppActivity.isEnterGame());
	}

	@Test
	public void exitAndTheBackKeyEndTheGame() {
		// System.exit would end the test's JVM too: the exits are recorded and refused instead.
		final List<Integer> exits = new ArrayList<Integer>();
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			lua("exitSDK");
			// exitSDK is expected to finish the activity and log sdkExit and then sdkDestroy.
			assertTrue(activity.isFinishing());
			assertEquals(Arrays.asList("sdkExit", "sdkDestroy"), sdkCalls().subList(sdkCalls().size() - 2, sdkCalls().size()));

			AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
			// On a fresh activity with the default SdkMgr, back reaches the exit, so the refused
			// exit comes back out here as the SecurityException.
			assertThrows(SecurityException.class, game::onBackPressed);
			assertTrue(game.isFinishing());
			assertEquals(2, count(sdkCalls(), "sdkDestroy"));
			// Both paths are expected to request exit status 0.
			assertEquals(Arrays.asList(0, 0), exits);
		} finally {
			// Restored in finally, so later tests don't run under the refusing manager.
			System.setSecurityManager(previous);
		}
	}

	@Test
	public void otherNamesDoNothingAndTestLogs() {
		int before = sdkCalls().size();
		lua("test@x");
		lua("hideSdkLoadingView");
		lua("payResultCallBack@ok");
		lua("noSuchCall@1");
		// A string of nothing but separators must also be ignored without throwing.
		lua("@@@");
		assertEquals(before, sdkCalls().size());
		assertTrue(luaCalls().isEmpty());
		// The test call is expected to log its argument under the SdkMgr tag, prefixed with
		// createRole:.
		assertTrue(messages("SdkMgr").contains("createRole:x"));
	}

	private static int count(List<String> messages, String message) {
		return Collections.frequency(messages, message);
	}
}
