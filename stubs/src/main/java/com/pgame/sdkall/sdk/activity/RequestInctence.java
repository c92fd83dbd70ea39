package com.pgame.sdkall.sdk.activity;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the channel SDK's request client (see QYManager); it only logs the Application it
 * is given.
 */
public class RequestInctence {
	private static RequestInctence sInstance;

	public static RequestInctence getInstance() {
		if (sInstance == null) {
			sInstance = new RequestInctence();
		}
		return sInstance;
	}

	public void initApp(Application application) {
		Log.i("RequestInctence", "initApp " + application);
	}
}
