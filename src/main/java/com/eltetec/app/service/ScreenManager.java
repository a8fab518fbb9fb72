/*
 * Singleton that opens and closes SinglePixelActivity on request. startActivity launches it from
 * the application context, and the activity registers itself through setSingleActivity.
 * finishActivity later finishes that registered instance and forgets it. The activity is held
 * weakly, so a destroyed one is not kept in memory.
 */
package com.eltetec.app.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltetec.android.utils.LoggerUtil;

import java.lang.ref.WeakReference;

/**
 * 锁屏时启动一个 1 像素的 Activity, 亮屏时关闭它, 使进程在锁屏期间保持前台优先级.
 */
public class ScreenManager {

    private static final String TAG = "ScreenManager";

    private static ScreenManager mScreenManager;
    private Context mContext;
    /**
     * Null until SinglePixelActivity registers and again after finishActivity; a cleared weak
     * reference is treated the same as none.
     */
    private WeakReference<Activity> mActivityRef;

    private ScreenManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ScreenManager getScreenManagerInstance(Context context) {
        // One instance per application; a new application (process) gets a new one.
        if (mScreenManager == null || mScreenManager.mContext != context.getApplicationContext()) {
            mScreenManager = new ScreenManager(context);
        }
        return mScreenManager;
    }

    /**
     * Called by SinglePixelActivity when it is created.
     */
    public void setSingleActivity(Activity activity) {
        // A later registration replaces the earlier one, so only the newest activity gets
        // finished.
        mActivityRef = new WeakReference<>(activity);
    }

    /**
     * 启动 1 像素 Activity
     */
    public void startActivity() {
        LoggerUtil.d(TAG, "准备启动SinglePixelActivity...");
        Intent intent = new Intent(mContext, SinglePixelActivity.class);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 结束 1 像素 Activity
     */
    public void finishActivity() {
        LoggerUtil.d(TAG, "准备结束SinglePixelActivity...");
        if (mActivityRef != null) {
            Activity activity = mActivityRef.get();
            if (activity != null) {
                activity.finish();
            }
            // Dropped even when the activity was already collected, so a second finishActivity
            // call does nothing.
            mActivityRef = null;
        }
    }
}
