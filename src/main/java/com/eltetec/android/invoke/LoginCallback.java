/*
 * Login outcome callback; a failure carries a numeric code and a message.
 */
package com.eltetec.android.invoke;

public interface LoginCallback {
	/**
	 * 调用登录成功
	 * 
	 */
	public void onSuccess();

	/**
	 * 调用登录失败
	 * 
	 */
	public void onError(int code, String errMsg);
}
