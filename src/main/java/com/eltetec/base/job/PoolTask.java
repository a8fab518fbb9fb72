/*
 * Contract for tasks run by AbstractPoolJobExecutor: setup, running, retry decision, reset,
 * cancellation and identification.
 */
package com.eltetec.base.job;

import com.eltetec.base.GXService;

public interface PoolTask extends Runnable {
	boolean isInitialized();
	void initialize(GXService gxService);
	void cleanup();
	void reset();
	boolean onError(Throwable t);
	void cancel();
	void onCancelFromQueue();
	String getTaskId();
	String getTaskDescription();
}
