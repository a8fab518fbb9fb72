/*
 * Sends log lines to android.util.Log under the fixed tag "eltetec", except for i(tag, msg).
 * Logging happens only when BuildConfig.DEBUG is true, so release builds emit nothing.
 */
package com.eltetec.app.utils;

import android.util.Log;

import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.app.BuildConfig;

public class Logger {
    private static final String TAG = "eltetec";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        if (DEBUG) Log.d(TAG, msg, tr);
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void i(String msg, Throwable tr) {
        if (DEBUG) Log.i(TAG, msg, tr);
    }

    public static void e(String msg) {
        if (DEBUG) {
            // An empty or null message is replaced by a fixed text, so the error line is still
            // written.
            if (GXStringUtils.isEmpty(msg)) {
                Log.e(TAG, "exception message is null");
            } else {
                Log.e(TAG, msg);
            }
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, msg, tr);
            // The message is logged a second time at debug level, with null written as an empty
            // string.
            Log.d(TAG, msg == null ? "" : msg);
        }
    }


    public static void v(String msg) {
        if (DEBUG) Log.v(TAG, msg);
    }

    public static void v(String msg, Throwable tr) {
        if (DEBUG) Log.v(TAG, msg, tr);
    }

}
