package com.pgame.sdkall.listener;

/**
 * Stand-in for the channel SDK's callback interface (see QYManager): status 0 is success.
 */
public interface SDKListener {
	void onInit(int status);

	void onLogin(Object object, int status);

	void onLogout(int status);

	void onPay(int status);

	void onExit(int status);
}
