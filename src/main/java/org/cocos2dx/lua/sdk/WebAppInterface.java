/*
 * Two-way string bridge between Lua and Java. Lua sends name@args to callNativeProxyFunction,
 * which splits off the name and dispatches it to the shared SdkMgr on the UI thread. Java answers
 * through callLuaProxyFunction, which joins name&msg and calls the Lua global callLuaProxyFunction
 * on the GL thread. init must supply the Cocos2dxActivity before either direction is used.
 */
package org.cocos2dx.lua.sdk;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WebAppInterface  {

	protected String TAG = "WebAppInterface";
	Cocos2dxActivity context = null;
	
	public void init(Cocos2dxActivity ctx) {
		context = ctx;
	}
	
	public void callNativeProxyFunction(String arg) {
		Log.i(TAG,"callAndroidNativeFunction: " + arg);	

		String sFunctionName;
		
		try {	
			// format: functionName@args
			String[] parts = arg.split("@");
			// split drops trailing empty strings, so an arg made only of '@' yields no parts and
			// is ignored.
			if ( parts.length >= 1 ){
				sFunctionName = parts[0];
				// replace removes every name@ occurrence: pay@money=6 gives money=6. An arg
				// without '@' leaves sArgs equal to the whole arg.
				final String sArgs = arg.replace(sFunctionName+"@","");
				callFunction(sFunctionName,sArgs);
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

	public void callFunction(final String sFunctionName, final String sArgs ){
		Log.i(TAG,"callFunction==========: " + sFunctionName);
		// Dispatch runs on the UI thread; unknown names are ignored, and two names are accepted
		// without effect. A call that throws, such as pay with a non-numeric money, is only
		// printed, so it can't end the app on the UI thread.
		context.runOnUiThread(new Runnable() {
		    public void run() {
		    	try {
				if ( sFunctionName.equals("pay")){
					APPAplication.gSdkMgr.pay(sArgs);
				} else if ( sFunctionName.equals("reportCreateRole")){
					APPAplication.gSdkMgr.createRole(sArgs);
				} 
				else if ( sFunctionName.equals("reportUpdateRole")){
					APPAplication.gSdkMgr.updateRole(sArgs);
				} 
				else if ( sFunctionName.equals("logout")){
					APPAplication.gSdkMgr.logout();
				}
				else if ( sFunctionName.equals("loginSdk")) {
					APPAplication.gSdkMgr.loginSdk();
				} else if ( sFunctionName.equals("hideSdkLoadingView")) {
				} else if ( sFunctionName.equals("payResultCallBack")) {
				} else if ( sFunctionName.equals("accountSwitch") ){
					APPAplication.gSdkMgr.accountSwitch(sArgs);
				} else if ( sFunctionName.equals("enterGame") ){
					APPAplication.gSdkMgr.enterGame(sArgs);
				} 
				else if ( sFunctionName.equals("test") ){
					APPAplication.gSdkMgr.test(sArgs);
				}  
				else if ( sFunctionName.equals("luaAllLoadReady") ){
					APPAplication.gSdkMgr.luaAllLoadReady();
				} 
				else if ( sFunctionName.equals("exitSDK") ){
					APPAplication.gSdkMgr.exitSDK();
				}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		});
	}
	
	public void callLuaProxyFunction(final String funName,final String msg) {	
	    // For example, updateUserInfo plus its key=value text reaches Lua as one string,
	    // updateUserInfo&timestamp=….
	    final String ret =  funName + "&" + msg;
		Log.e(TAG,"callLuaProxyFunction: " + ret);	
		 try
		 {		
			// The try covers only the scheduling; an exception inside the runnable happens later
			// on the GL thread and isn't caught here.
			context.runOnGLThread( new Runnable() {
				@Override
				public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("callLuaProxyFunction", ret);
						}
				});
			} 
			catch (Exception e1)
			{
				 e1.printStackTrace();
			}
	}
}
