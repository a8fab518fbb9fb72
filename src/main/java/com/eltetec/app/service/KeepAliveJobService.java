/*
 * Checks, each time the scheduler runs this job, whether the app's main process is alive. If it is
 * not, the job calls the trace manager's initTraceService and opens the welcome screen. onStartJob
 * records the instance statically and passes the job parameters to a Handler, whose callback runs
 * the check and then ends the job.
 */
package com.eltetec.app.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.eltetec.android.GXClient;
import com.eltetec.android.utils.GXUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.main.WelcomeActivity;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class KeepAliveJobService extends JobService {

    private static final int MESSAGE_ID_TASK = 0x01;
    private static final String TAG = "KeepAliveService";

    /**
     * Set by onStartJob and never cleared here, so once any job has started, isJobServiceAlive
     * stays true for the rest of the process.
     */
    private static volatile Service mKeepAliveService = null;

    private Handler mHandler = new Handler(msg -> {
        JobParameters params = (JobParameters)msg.obj;
        if(!GXUtil.isMainProcessLive(getApplicationContext())){
            LoggerUtil.i("KeepAliveJobService reStart traceService");
            GXClient.getInstance().getTraceManager().initTraceService("KeepAliveJobService");
            LoggerUtil.i("KeepAliveJobService: 自动启动APP");
            Intent welcomeIntent = new Intent(KeepAliveJobService.this, WelcomeActivity.class);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(welcomeIntent);
            LoggerUtil.i("KeepAliveJobService: 自动启动APP");
        }
        // Called on both paths so each run ends after one check; false asks the system not to
        // reschedule it.
        jobFinished(params, false);
        return true;
    });


    /**
     * JobScheduler服务是否开启
     * @return 是/否
     */
    public static boolean isJobServiceAlive(){
        return mKeepAliveService != null;
    }


    /**
     * 启动服务的时候,把任务交给 Handler 处理
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        mKeepAliveService = this;
        Message msg = Message.obtain(mHandler, MESSAGE_ID_TASK, params);
        mHandler.sendMessage(msg);
        // True tells the scheduler the work continues until the handler calls jobFinished.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        mHandler.removeMessages(MESSAGE_ID_TASK);
        LoggerUtil.d(TAG,"KeepAliveService----->JobService服务被关闭");
        return false;
    }
}
