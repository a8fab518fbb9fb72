/*
 * Login progress callback that adds onStart to the success and error notifications.
 */
package com.eltetec.android.invoke;

public interface LoginStateCallback {
    public void onSuccess();
    public void onError(int code, String errorMessage);
    public void onStart();
}
