/*
 * Handles the broadcast sent when the user dismisses the message notification. It tells the
 * client's notification utility to cancel its notification view.
 */
package com.eltetec.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltetec.android.GXClient;

/**
 * 用户清除消息通知时（通知的 deleteIntent）重置通知计数，下一条消息可立即提醒
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GXClient.getInstance().getMsgNotificationUtil().cancelNotificationView();
    }
}
