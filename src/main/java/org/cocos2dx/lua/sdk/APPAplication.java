/*
 * Application subclass that, when the process starts, runs the parent setup, initializes the
 * RequestInctence singleton with itself, and then hands itself to the shared SdkMgr.
 */
package org.cocos2dx.lua.sdk;

import android.util.Log;

import com.pgame.sdkall.sdk.activity.QYApplication;
import com.pgame.sdkall.sdk.activity.RequestInctence;

public class APPAplication extends QYApplication {
	public static SdkMgr gSdkMgr = new SdkMgr();
	public static WebAppInterface gWebAppInterface = new WebAppInterface();

	@Override
	public void onCreate() {
		Log.d("app", "APPAplication.onCreate ***********************");
		super.onCreate();

		RequestInctence.getInstance().initApp(this);
		gSdkMgr.initApplication(this);

	}

}
