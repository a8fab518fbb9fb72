/*
 * Starts the app's welcome screen when the device reports that boot has completed; any other
 * broadcast is only logged.
 */
package com.eltetec.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.main.WelcomeActivity;

/**
 * 开机自启动
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LoggerUtil.i("BootReceiver: action = " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LoggerUtil.i("BootReceiver: 自动启动APP");
            Intent welcomeIntent = new Intent(context, WelcomeActivity.class);
            // A receiver's context is not an activity, so the new activity needs its own task;
            // without this flag startActivity throws.
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(welcomeIntent);
            LoggerUtil.i("BootReceiver: 自动启动APP");
        }
    }
}
