package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x Lua bridge, which is not in this repository. There is no Lua state:
 * each call to a Lua global is logged as "name value" under the tag Cocos2dxLuaJavaBridge.
 */
public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i(TAG, luaFunctionName + " " + value);
		// Always 0; cocos2d-x returns the Lua function's result.
		return 0;
	}
}
