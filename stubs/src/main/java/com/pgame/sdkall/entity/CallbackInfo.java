package com.pgame.sdkall.entity;

/**
 * Stand-in for the account that the channel SDK's login answers with (see QYManager).
 */
public class CallbackInfo {
	public String timestamp;
	public String userId;
	public String platformId;
	public String sign;

	@Override
	public String toString() {
		return "CallbackInfo{timestamp=" + timestamp + ", userId=" + userId + ", platformId=" + platformId
				+ ", sign=" + sign + "}";
	}
}
