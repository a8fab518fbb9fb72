/*
 * A started service with no binding and no work of its own that only logs when it is created and
 * destroyed; while it runs, the process keeps a running service.
 */
package com.eltetec.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.eltetec.android.utils.LoggerUtil;

/**
 * 守护服务. Started with the main screen and stopped at logout; START_STICKY asks the system to
 * bring it back after the process is killed.
 */
public class DaemonService extends Service {

    private static final String TAG = "DaemonService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so bindService callers get no interface; the service is used only through
        // start and stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerUtil.d(TAG, "DaemonService---->onCreate,启动服务");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may recreate the service with a null intent, which is
        // harmless here because the intent is never read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoggerUtil.d(TAG, "DaemonService---->onDestroy,停止服务");
    }
}
