package com.pgame.sdkall.sdk.activity;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the channel SDK's Application base class (see QYManager); it only logs its start.
 */
public class QYApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("QYApplication", "onCreate");
	}
}
