/*
 * Connects the game's Lua side to the QYManager SDK. Lua requests arrive through WebAppInterface
 * as key=value strings, which are parsed into SDK objects, and SDK results go back to Lua through
 * callLuaProxyFunction. Two flags gate login: it starts only after the SDK has initialized and Lua
 * has asked for it, and whichever happens second triggers loginToGame. onCreate must set the
 * activity before any SDK call or toast. Activity lifecycle events are forwarded to the SDK
 * singleton.
 */
package org.cocos2dx.lua.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;

import java.util.HashMap;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.sdk.util.StringUtil;

public class SdkMgr {
	protected String TAG = "SdkMgr";
	public Activity activity = null;
	public Application application = null;
	private boolean bSdkInit = false;
	private boolean bSDKLogin = false;
	/**
	 * Set on the first loginSdk call and never cleared, so a later successful onInit knows Lua is
	 * waiting.
	 */
	private boolean bLuaReady = false;
	/**
	 * Set by luaAllLoadReady. After that, a successful logout is sent to Lua instead of restarting
	 * login here.
	 */
	private boolean bLuaAllReady = false;

	SDKListener mListener = new SDKListener() {
		
		@Override
		public void onPay(int status) {
		}
		
		@Override
		public void onLogout(int status) {
			Log.i(TAG, "onLogout===========statusCode:" + status);
			if (status == 0) {
				bSDKLogin = false; 
				// With Lua fully loaded, Lua is told to return to its login UI with isLogin=1.
				// Otherwise loginSdk starts the SDK login again right away.
				if (bLuaAllReady) {
					APPAplication.gWebAppInterface.callLuaProxyFunction("logoutToUiLogin", "isLogin=1");
				} else {
					loginSdk();
				}
			}
		}
		
		@Override
		public void onLogin(Object object, int status) {
			Log.i(TAG, "onLogin===========statusCode:" + status);
			if (status == 0) {
				CallbackInfo callbackInfo = (CallbackInfo) object;
				Log.i(TAG, "onLogin===========callbackInfo:" + callbackInfo.toString());
				// Produces timestamp=T&userId=U&platformId=P&sign=S, which callLuaProxyFunction
				// sends on as updateUserInfo&timestamp=T&….
				String loginCallBack = "timestamp=" + callbackInfo.timestamp + "&userId=" + callbackInfo.userId + "&platformId="
						+ callbackInfo.platformId + "&sign=" + callbackInfo.sign;
				APPAplication.gWebAppInterface.callLuaProxyFunction("updateUserInfo", loginCallBack);
			} else {
				bSDKLogin = false; 
				// On failure the object's text is logged and toasted, so a null object would throw
				// here.
				Log.i(TAG, "onLogin===========obj:" + object.toString());
				showToastLong(object.toString());
			}

		}
		
		@Override
		public void onInit(int status) {
			Log.i(TAG, "onInit===========statusCode:" + status);
			if (status == 0) {
				bSdkInit = true; 
				// If Lua already asked for login, the login it requested starts here.
				if (bLuaReady) {
					loginSdk();
				}
			} else {
				showToastLong("初始化失败");
				// retry initialization after one second
				final Handler handler = new Handler();
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						initSDK();
					}
				};

				handler.postDelayed(runnable, 1000);

			}

		}
		
		@Override
		public void onExit(int status) {
			Log.i(TAG, "onExit===========statusCode:" + status);
			if (status == 0) {
				// Only status 0 tears down, in order: the SDK is destroyed, the activity finished,
				// then the process ended.
				QYManager.getInstace().sdkDestroy();
				activity.finish();
				System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};

	public void initApplication(Application application) {
		this.application = application;
	}
	public void enterGame(String params)
	{
		// The enter report takes the same uploadRoleInfo path as create and update. The type value
		// in the parameters picks the SDK info type.
		AppActivity.s_isEnterGame = true;
		doEntersub(params);
	}
	public void pay(String params)
    {
		doPay(params);
    }
	protected void doCreatesub(String aSUrl) {
		uploadRoleInfo(aSUrl);
	}
	protected void doEntersub(String aSUrl) {
		uploadRoleInfo(aSUrl);
	}
	protected void dolevelChange(String aSUrl) {
		uploadRoleInfo(aSUrl);
	}
	
	public void luaAllLoadReady(){
		bLuaAllReady = true;
	}
	
	public void test(String params){
		Log.i(TAG, "createRole:" + params);
	}

	public void loginSdk() {

		// The request is recorded even before the SDK is ready, so that a successful onInit can
		// start the login later.
		if (!bLuaReady) {
			bLuaReady = true;
		}
		
		activity.runOnUiThread(new Runnable() {

			public void run() {
				// If init hasn't succeeded yet, this check on the UI thread only logs, and onInit
				// calls loginSdk again once it does.
				if (bSdkInit) {
					Log.i(TAG, "loginSdk===========bSdkInit===true");
					loginToGame();
				} else {
					Log.i(TAG, "loginSdk===========bSdkInit===false");
				}
			}
		});
	}

	protected void accountSwitch(String aSUrl) {
		Log.i(TAG, "accountSwitch=============================:" + aSUrl);
		logout();
	}
	
	public void updateRole(String params){
		Log.i(TAG, "updateRole:" + params);

		dolevelChange(params);
	}
	
	public void createRole(String params){
		Log.i(TAG, "createRole:" + params);
		doCreatesub(params);
	}

	

	public void onPause(Activity activity) {
		QYManager.getInstace().onPause(activity);
	}

	public void onResume(Activity activity) {
		QYManager.getInstace().onResume(activity);

	}

	public void onStart(Activity activity) {
		QYManager.getInstace().onStart(activity);

	}

	public void onStop(Activity activity) {

		QYManager.getInstace().onStop(activity);
	}

	public void onNewIntent(Intent intent) {
		QYManager.getInstace().onNewIntent(activity, intent);
	}

	public void onRestart(Activity activity) {
		QYManager.getInstace().onReStart(activity);
	}

	public void onDestroy(Activity activity) {
		QYManager.getInstace().sdkDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_HOME is reported as handled; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_HOME)
			return true;
		return false;

	}

	public boolean onBackPressed(Activity activity) {
		return false;
	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		QYManager.getInstace().onActivityResult(activity, requestCode, resultCode, data);
	}

	private void showToast(String msg) {
		Log.i(TAG, "showToast msg:" + msg);
	}

	private void showToastLong(String msg) {
		Toast.makeText(activity, "[Demo端] -> \n" + msg, Toast.LENGTH_LONG).show();
		Log.i(TAG, "showToastLong msg:" + msg);
	}

	public void onCreate(Bundle savedInstanceState, Activity ctx) {
		// The activity is stored before initSDK because the init info carries it as its context,
		// and the result arrives later in mListener.onInit.
		activity = ctx;
		Log.i(TAG, "onCreate");
		initSDK();
	}
	public void initSDK()
	{
		Log.i(TAG, "initSDK");
		SdkInitInfo sdkInitInfo = new SdkInitInfo();
		sdkInitInfo.setmCtx(activity);
		QYManager.getInstace().init(sdkInitInfo, mListener);
	}
	private void loginToGame() {
		bSDKLogin = true; 
		QYManager.getInstace().login();
	}
	
	protected void logout() {
		bSDKLogin = false; 
		QYManager.getInstace().logout();
	}

	protected void doPay(String aSUrl) {
		// Keys absent from the parsed map come back null and are passed to the SDK as null. money
		// must be an integer string: money=6 sets 6, while a missing or non-numeric value makes
		// parseInt throw before pay is reached.
		HashMap<String, String> tUrlParam = StringUtil.splitMsgToObject(aSUrl, null);
		QYPayInfo tQYPayInfo = new QYPayInfo();
		tQYPayInfo.setCpOrderId(tUrlParam.get("cpOrderID"));

		tQYPayInfo.setRoleId(tUrlParam.get("roleId"));
		tQYPayInfo.setRoleName(tUrlParam.get("roleName"));
		tQYPayInfo.setCallBackStr(tUrlParam.get("ext"));
		tQYPayInfo.setProductId(tUrlParam.get("productId"));
		tQYPayInfo.setMoney(Integer.parseInt(tUrlParam.get("money")));
		tQYPayInfo.setNoticeUrl(tUrlParam.get("cpCallbackUrl"));

		// 支付渠道固定值
		tQYPayInfo.setPayType(1);

		// 是否多次充值
		tQYPayInfo.setMoreCharge(0);

		tQYPayInfo.setProductName(tUrlParam.get("productName"));
		tQYPayInfo.setRate(1000);
		tQYPayInfo.setGameGold(tUrlParam.get("gameGold"));

		QYManager.getInstace().pay(tQYPayInfo);

	}

	private void uploadRoleInfo(String aSUrl) {

		HashMap<String, String> tUrlParam = StringUtil.splitMsgToObject(aSUrl, null);

		RoleInfos tRoleInfos = new RoleInfos();
		tRoleInfos.setRoleId(tUrlParam.get("roleId"));
		tRoleInfos.setRoleLevel(tUrlParam.get("roleLevel"));
		tRoleInfos.setServerId(tUrlParam.get("serverId"));
		tRoleInfos.setRoleName(tUrlParam.get("roleName"));
		tRoleInfos.setServerName(tUrlParam.get("serverName"));
		tRoleInfos.setCreateRoleTime(tUrlParam.get("roleCTime"));
		tRoleInfos.setBalance(tUrlParam.get("balance"));
		tRoleInfos.setPartyName(tUrlParam.get("partyName"));
		tRoleInfos.setRoleUpLevelTime(tUrlParam.get("roleUpdateTime"));

		// Lua's type codes map to the SDK's infoType: 2 gives 1, 3 gives 0, 4 gives 2, and any
		// other number gives 1. A missing or non-numeric type throws, and then nothing is
		// reported.
		int tType = Integer.parseInt(tUrlParam.get("type"));
		switch (tType) {
		case 2:
			tRoleInfos.setInfoType(1);
			break;
		case 3:
			tRoleInfos.setInfoType(0);
			break;
		case 4:
			tRoleInfos.setInfoType(2);
			break;
		default:
			tRoleInfos.setInfoType(1);
			break;
		}

		QYManager.getInstace().sdkRoleInfo(tRoleInfos);
	}
	
	public void exitSDK() {
		// The SDK answers in mListener.onExit, which ends the app only on status 0. showExitGame
		// makes the same call.
		QYManager.getInstace().sdkExit();
	}


 
	public void showExitGame() {
		QYManager.getInstace().sdkExit();
	}

	private void onToast(final String msg) {

	}
}
