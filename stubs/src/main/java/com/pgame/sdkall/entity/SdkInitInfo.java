package com.pgame.sdkall.entity;

import android.content.Context;

/**
 * Stand-in for the channel SDK's init parameters (see QYManager).
 */
public class SdkInitInfo {
	private Context mCtx;

	public void setmCtx(Context ctx) {
		mCtx = ctx;
	}

	@Override
	public String toString() {
		return "SdkInitInfo{mCtx=" + mCtx + "}";
	}
}
