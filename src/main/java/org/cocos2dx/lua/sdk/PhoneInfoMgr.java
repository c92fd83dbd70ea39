/*
 * Keeps the Activity given to init and uses it to read the device ID from the telephony service,
 * so init must run before IMEI.
 */
package org.cocos2dx.lua.sdk;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoMgr {

	public static Activity activity;
	
	public static void init(Activity ctx) {
		activity = ctx;
	}
	public static String IMEI()
	{
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getDeviceId();
	}
	
}
