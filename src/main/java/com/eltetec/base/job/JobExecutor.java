/*
 * Base for executors that GXJobManager initializes with the service, then starts.
 */
package com.eltetec.base.job;

import com.eltetec.base.GXService;

public abstract class JobExecutor {
	public abstract void initialize(GXService gxService);
	public abstract void start();
}
