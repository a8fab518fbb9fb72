/*
 * Generic result callback: onSuccess with a typed result, or onError with the failure.
 */
package com.eltetec.android.invoke;

public interface InvokeCallback<T> {
    public void onSuccess(T result);
    public void onError(Throwable e);
}
