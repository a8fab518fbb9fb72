/*
 * Tracks login state as one boolean in the private "LoginState" preferences. login sets it,
 * isLogin reads it with false as the default, and logoutStopService clears it before tearing down
 * background work. Logout stops tracing, stops DaemonService and CoreMessageService, then starts
 * WelcomeActivity in a new task and finishes the calling activity.
 */
package com.eltetec.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eltetec.android.GXClient;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.main.WelcomeActivity;
import com.eltetec.app.service.CoreMessageService;
import com.eltetec.app.service.DaemonService;

public class LoginUtil {

    private static final String SP_NAME = "LoginState";
    private static final String LOGIN = "login";

    /**
     * 退出登陆的时候停止后台服务
     */
    public static void logoutStopService(Activity activity) {
        if (activity == null) {
            return;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply() writes asynchronously, but reads through the same SharedPreferences in this
        // process see false at once.
        sharedPreferences.edit().putBoolean(LOGIN, false).apply();

        // 停止服务
        GXClient.getInstance().getTraceManager().stopTrace(null);

        Intent intent = new Intent(activity, DaemonService.class);
        // stopService returns true only if a matching service was running, and that result is what
        // gets logged.
        boolean stopDaemon = activity.stopService(intent);
        LoggerUtil.i("logoutStopService stopDaemon = " + stopDaemon);

        Intent intentService = new Intent(activity, CoreMessageService.class);
        boolean stopPlayMusic = activity.stopService(intentService);
        LoggerUtil.i("logoutStopService stopPlayMusic = " + stopPlayMusic);

        Intent i = new Intent(activity, WelcomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        // The caller is finished only after the welcome screen has been started.
        activity.finish();
    }

    public static boolean isLogin(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(LOGIN, false);
    }

    public static void login(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(LOGIN, true).apply();
    }
}
