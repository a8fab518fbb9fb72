/*
 * Adds a debug call with a caller-chosen tag and a warning that takes a throwable to the inherited
 * logger. Both stay silent unless BuildConfig.DEBUG is true.
 */
package com.eltetec.android.utils;

import android.util.Log;

import com.eltetec.app.BuildConfig;
import com.eltetec.app.utils.Logger;

/**
 * SDK 日志工具。d(msg)、i、e 等继承自 app 的 Logger，这里只补上 SDK 另外用到的
 * d(tag, msg) 和 w(msg, tr)，同样只在 DEBUG 构建中输出。
 */
public class LoggerUtil extends Logger {
    private static final String TAG = "eltetec";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Logs under the caller's tag, unlike w, which always logs under TAG.
     */
    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG) Log.w(TAG, msg, tr);
    }
}
