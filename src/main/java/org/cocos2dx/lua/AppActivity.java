/*
 * Hosts the Cocos2d-x game and links it to the SDK layer. onCreate stores the activity in
 * s_instance and clears s_isEnterGame. It then hands the activity to PhoneInfoMgr, the web bridge
 * and the SDK manager, in that order, and runs SystemManager.init last. Every later lifecycle,
 * intent, result, key, permission and configuration callback runs the Cocos2dxActivity behaviour
 * first and then forwards to APPAplication.gSdkMgr. Whatever object that static field holds when a
 * callback fires is the one that receives it. Successful activity results are also routed by
 * request code to SystemManager's album and camera handlers.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.sdk.APPAplication;
import org.cocos2dx.lua.sdk.PhoneInfoMgr;

/**
 * The game activity: hands itself to the SDK bridge and the system helpers, and forwards its
 * lifecycle to the SDK manager.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Each onCreate overwrites this handle, so after a second creation it points at the newer
	 * activity. SystemAPI and the tests reach the running activity through it.
	 */
	public static AppActivity s_instance = null;
	// Set when Lua reports enterGame; the system helpers push to Lua only after that.
	public static boolean s_isEnterGame = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;
		// Cleared on every creation, so a new activity starts with the flag off even if an earlier
		// instance had entered the game.
		s_isEnterGame = false;

		PhoneInfoMgr.init(this);
		APPAplication.gWebAppInterface.init(this);
		APPAplication.gSdkMgr.onCreate(savedInstanceState, this);
		SystemManager.init();
	}

	public static boolean isEnterGame() {
		return s_isEnterGame;
	}

	@Override
	protected void onStart() {
		super.onStart();
		APPAplication.gSdkMgr.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		APPAplication.gSdkMgr.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		APPAplication.gSdkMgr.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		APPAplication.gSdkMgr.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		APPAplication.gSdkMgr.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		APPAplication.gSdkMgr.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		APPAplication.gSdkMgr.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		APPAplication.gSdkMgr.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results stop here after the SDK has already seen them. The image
		// handlers below therefore only ever get RESULT_OK data.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == SystemManager.REQUEST_CODE_PICK_IMAGE) {
			SystemManager.onGetImageFromAlbumCallBack(data);
		} else if (requestCode == SystemManager.REQUEST_CODE_CAPTURE_CAMEIA) {
			SystemManager.onGetImageFramCameraCallBack(data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true answer from the SDK consumes the key, and Cocos2dxActivity never sees it.
		if (APPAplication.gSdkMgr.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The SDK's exit dialog decides whether the game ends.
		if (!APPAplication.gSdkMgr.onBackPressed(this)) {
			APPAplication.gSdkMgr.showExitGame();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		APPAplication.gSdkMgr.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		APPAplication.gSdkMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		APPAplication.gSdkMgr.onConfigurationChanged(newConfig);
	}
}
