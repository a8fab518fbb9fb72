/*
 * Configures a pool job executor that allows at most five tasks working at once.
 */
package com.eltetec.base.message;

import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.PoolTask;

import java.util.List;

public class SendWebRequestJobExecutor extends AbstractPoolJobExecutor {

	protected int getMaxWorkingTasks() {
		return 5;
	}

	protected List<PoolTask> load() {
		return null;
	}
}
