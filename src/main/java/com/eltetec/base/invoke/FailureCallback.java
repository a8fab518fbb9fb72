/*
 * Receives the error when an asynchronous command call fails.
 */
package com.eltetec.base.invoke;

public interface FailureCallback {
	public void onFailure(Throwable throwable);
}
