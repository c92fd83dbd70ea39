package com.pgame.sdkall;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;

/**
 * Stand-in for the channel's sign-in and billing SDK, which is not in this repository. Every call
 * is logged under the tag QYManager, and the answers go at once to the listener given to init:
 * init answers the status set by setInitStatus (0 unless a test changes it); login answers 0 with
 * the account set by setLoginAccount, or 1 and a message when none is set; logout and sdkExit
 * answer 0; pay always answers 1, unpaid.
 */
public class QYManager {
	private static final String TAG = "QYManager";
	private static final int UNPAID = 1;
	private static QYManager sInstance;
	private SDKListener mListener;
	private int mInitStatus = 0;
	private CallbackInfo mAccount;

	public static QYManager getInstace() {
		if (sInstance == null) {
			sInstance = new QYManager();
		}
		return sInstance;
	}

	/** For tests: the status that the next init answers. */
	public void setInitStatus(int status) {
		mInitStatus = status;
	}

	/** For tests: the account that login signs in; null makes login fail. */
	public void setLoginAccount(CallbackInfo account) {
		mAccount = account;
	}

	public void init(SdkInitInfo info, SDKListener listener) {
		Log.i(TAG, "init " + info + " status " + mInitStatus);
		mListener = listener;
		mListener.onInit(mInitStatus);
	}

	public void login() {
		Log.i(TAG, "login");
		if (mAccount != null) {
			mListener.onLogin(mAccount, 0);
		} else {
			mListener.onLogin("no account signed in", 1);
		}
	}

	public void logout() {
		Log.i(TAG, "logout");
		mListener.onLogout(0);
	}

	public void pay(QYPayInfo info) {
		Log.i(TAG, "pay " + info);
		mListener.onPay(UNPAID);
	}

	public void sdkRoleInfo(RoleInfos info) {
		Log.i(TAG, "sdkRoleInfo " + info);
	}

	public void sdkExit() {
		Log.i(TAG, "sdkExit");
		mListener.onExit(0);
	}

	public void sdkDestroy() {
		Log.i(TAG, "sdkDestroy");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onReStart(Activity activity) {
		Log.i(TAG, "onReStart");
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
