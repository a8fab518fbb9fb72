/*
 * Singleton that registers one periodic, reboot-persisted JobScheduler job for
 * KeepAliveJobService. getJobSchedulerInstance returns the instance, which holds the application
 * context and the system JobScheduler. startJobScheduler then builds and schedules the job unless
 * the service reports that it is alive. The class needs API 21 because JobScheduler does.
 */
package com.eltetec.app.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.eltetec.android.utils.LoggerUtil;

/**
 * Schedules the periodic KeepAliveJobService job, which restarts the app when its main process
 * has died.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerManager {

    /**
     * A fixed id means that scheduling again replaces the existing job with this id instead of
     * adding a second one.
     */
    private static final int JOB_ID = 1;
    private static final String TAG = "JobSchedulerManager";

    /**
     * 执行周期, 15 分钟是系统允许的最短周期.
     */
    private static final long PERIOD_MILLIS = 15 * 60 * 1000L;

    private static JobSchedulerManager mJobManager;
    private JobScheduler mJobScheduler;
    private Context mContext;

    private JobSchedulerManager(Context context) {
        // Stores the application context, so the singleton never holds an activity.
        mContext = context.getApplicationContext();
        mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static synchronized JobSchedulerManager getJobSchedulerInstance(Context context) {
        // One instance per application; a new application (process) gets a new one.
        if (mJobManager == null || mJobManager.mContext != context.getApplicationContext()) {
            mJobManager = new JobSchedulerManager(context);
        }
        return mJobManager;
    }

    /**
     * Schedules the job once; a job that is already running is left alone. The job survives a
     * reboot (RECEIVE_BOOT_COMPLETED).
     */
    public void startJobScheduler() {
        if (KeepAliveJobService.isJobServiceAlive()) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(mContext, KeepAliveJobService.class));
        builder.setPeriodic(PERIOD_MILLIS);
        // schedule throws if RECEIVE_BOOT_COMPLETED is not declared while persistence is
        // requested.
        builder.setPersisted(true);
        // The result is JobScheduler.RESULT_SUCCESS or RESULT_FAILURE; it is only logged, not
        // returned.
        int result = mJobScheduler.schedule(builder.build());
        LoggerUtil.d(TAG, "startJobScheduler result = " + result);
    }
}
