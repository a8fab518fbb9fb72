/*
 * Posts a system notification for an incoming conversation message, unless that conversation is
 * the one currently open. Each instance holds a per-conversation message counter and one shared
 * timestamp. showNotification reads the counter to build the body, raises it, and then asks the
 * five-second throttle whether to post at all. The cancel methods reset the throttle and clear
 * counts, so the next message notifies at once with a plain body. The notification id is the
 * conversation id's hash, so a new notification for the same conversation replaces the previous
 * one.
 */
package com.eltetec.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.R;
import com.eltetec.android.model.GXConversation;
import com.eltetec.base.notification.NotificationCancelReceiver;

import java.util.HashMap;
import java.util.Map;

public class MsgNotificationUtil {
    /**
     * Time of the last posted notification. The starting value of -1 makes the first gap exceed
     * 5000 ms, so the first message notifies.
     */
    private long lastMsgTime = -1;
    /**
     * Count of messages per conversation id that arrived while another conversation was open. It
     * is read before being raised, so it holds the number of earlier messages.
     */
    private Map<String, Integer> msgCountMap = new HashMap<>();
    private GXClient gxClient;

    public MsgNotificationUtil(GXClient gxClient) {
        this.gxClient = gxClient;
    }

    public void showNotification(Intent notificationIntent, GXConversation conversation) {
        if (conversation == null) {
            return;
        }
        String title = conversation.getTitle();
        // The body is built from the count before update() raises it. With no entry or 0 the plain
        // text is used; with 2 earlier messages it reads "(3条) text".
        String body = getBody(conversation.getId(), conversation.getContent());
        LoggerUtil.d("title = " + title + ", body = " + body + conversation.toString());
        GXConversation curConversation = gxClient.getConversationManager().getCurConversation();
        // Messages for the open conversation post nothing and leave its count unchanged.
        if (curConversation == null || !curConversation.getId().equals(conversation.getId())) {
            // Counted before the throttle check, so messages the throttle suppresses still raise
            // the number shown next time.
            update(conversation.getId());
            if (!needNotification()) {
                return;
            }
            NotificationManager mNotificationManager = (NotificationManager) gxClient.getContext().getSystemService(Context
                    .NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(gxClient.getContext());
            builder.setSmallIcon(GXOptions.NOTIFICATION_ICON);
            builder.setLargeIcon(BitmapFactory.decodeResource(gxClient.getContext().getResources(), R.drawable.app_icon));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(title);
            builder.setContentText(body);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(GXOptions.CHANNEL_ID);
                // Android 8.0 起没有该通知渠道的通知不会显示；渠道已存在时不变
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(new NotificationChannel(GXOptions.CHANNEL_ID,
                            "消息通知", NotificationManager.IMPORTANCE_HIGH));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent for
            // equal intents and overwrite its extras with this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(gxClient.getContext(), 0, notificationIntent, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            if (!TextUtils.isEmpty(GXOptions.soundUrl)) {
                builder.setSound(Uri.parse(GXOptions.soundUrl));
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            // Dismissing the notification broadcasts to NotificationCancelReceiver; FLAG_ONE_SHOT
            // lets that PendingIntent fire once.
            Intent intentCancel = new Intent(gxClient.getContext(), NotificationCancelReceiver.class);
            PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(gxClient.getContext(), 0, intentCancel, PendingIntent
                    .FLAG_ONE_SHOT);
            builder.setDeleteIntent(pendingIntentCancel);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (mNotificationManager != null) {
                mNotificationManager.notify(conversation.getId().hashCode(), notification);
            }
        }
    }

    /**
     * Zeroes every count but keeps the keys, and resets the throttle so the next message notifies
     * immediately.
     */
    public void cancelNotificationView() {
        lastMsgTime = -1;
        for (String key : msgCountMap.keySet()) {
            msgCountMap.put(key, 0);
        }
    }

    /**
     * Removes one conversation's count entirely and resets the throttle shared by all
     * conversations.
     */
    public void cancelNotificationView(String id) {
        lastMsgTime = -1;
        if (msgCountMap != null) {
            msgCountMap.remove(id);
        }
    }

    private String getBody(String conversationId, String body) {
        if (body == null) {
            return "";
        }
        Integer count = msgCountMap.get(conversationId);
        if (count != null && count > 0) {
            return "(" + (count + 1) + "条) " + body;
        } else {
            return body;
        }
    }

    private void update(String conversationId) {
        Integer count = msgCountMap.get(conversationId);
        if (count != null) {
            msgCountMap.put(conversationId, count + 1);
        } else {
            msgCountMap.put(conversationId, 1);
        }
    }

    /**
     * One window for all conversations: at most one notification per 5000 ms, and only a passing
     * check moves the start of the window.
     */
    private boolean needNotification() {
        if (System.currentTimeMillis() - lastMsgTime > 5000) {
            lastMsgTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same 5000 ms test as needNotification, but it leaves lastMsgTime unchanged.
     */
    public boolean isNotificationDue() {
        return (System.currentTimeMillis() - lastMsgTime > 5000);
    }
}
