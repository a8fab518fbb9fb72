/*
 * Receives the result of an asynchronous call once it succeeds.
 */
package com.eltetec.base.invoke;

public interface SuccessCallback<T> {
	public void onResult(T result);

}
