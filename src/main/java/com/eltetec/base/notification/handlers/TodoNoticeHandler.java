/*
 * Handles to-do notifications: reads the alert type and nine string attributes, stores them once
 * as a GXTodoNotificationEntity keyed by the notification id, then hands the notification to the
 * conversation service outside the save's try block, so a failed save does not stop it. When the
 * alert type is 1, it builds GXH5PageParams from the auto URL and auto init parameters, wakes the
 * screen and lifts the keyguard through wakeUpAndUnlock, then opens the page with
 * GXClient.openH5Activity. wakeUpAndUnlock is static and needs only a Context.
 */
package com.eltetec.base.notification.handlers;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.entity.GXTodoNotificationEntity;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.packets.Notification;

import java.util.Date;

/**
 * 功能描述：待办事项通知
 */
public class TodoNoticeHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        // The type id is a literal here, not an ImNotificationTypeIds constant like the other
        // handlers use.
        return 91;
    }

    @Override
    public void handle(GXService gxService,Notification notification) {

        // The byte value is boxed into an Integer; the later comparison with 1 unboxes it, so a
        // null value would throw there, after the save and conversation steps.
        Integer alterType = notification.getByteAttribute(1);
        String title = notification.getStringAttribute(2);
        String content = notification.getStringAttribute(3);
        String orgId = notification.getStringAttribute(4);
        String instanceId = notification.getStringAttribute(5);
        String pluginId = notification.getStringAttribute(6);
        String url = notification.getStringAttribute(7);
        String initParam = notification.getStringAttribute(8);
        String autoUrl = notification.getStringAttribute(9);
        String autoInitParam = notification.getStringAttribute(10);
        //保存待办通知信息
        try {
            // Looking up by notification id first means a notification delivered again with the
            // same id is not stored twice, though the conversation step below still runs each
            // time.
            GXTodoNotificationEntity exist = gxService.getEntityService().get(GXTodoNotificationEntity.class,
                    notification.getId().toString());
            if(exist == null){
                GXTodoNotificationEntity todoNotificationEntity = new GXTodoNotificationEntity();
                todoNotificationEntity.setNotificationId(notification.getId().toString());
                todoNotificationEntity.setAlterType(alterType);
                todoNotificationEntity.setTitle(title);
                todoNotificationEntity.setContent(content);
                todoNotificationEntity.setOrgId(orgId);
                todoNotificationEntity.setInstanceId(instanceId);
                todoNotificationEntity.setPluginId(pluginId);
                todoNotificationEntity.setUrl(url);
                todoNotificationEntity.setInitParam(initParam);
                todoNotificationEntity.setAutoUrl(autoUrl);
                todoNotificationEntity.setAutoInitParam(autoInitParam);
                // getTime is passed to Date(long), which reads it as milliseconds since the epoch.
                todoNotificationEntity.setSendTime(new Date(notification.getTime()));
                gxService.getEntityService().persist(todoNotificationEntity);
            }
        }catch (Exception e){
            // Only the message is logged, without the stack trace, and handling continues with the
            // conversation step.
            LoggerUtil.e("save todoNotification error " + e.getMessage());
        }
		//记录会话记录
        gxService.getConversationService().processTodoNotification(notification);
		//处理消息通知
        if(alterType==1) {  //弹窗通知
            // The pop-up opens autoUrl with autoInitParam as launch options; url and initParam are
            // only stored, not used here.
            GXH5PageParams page = new GXH5PageParams();
            page.setInstanceId(instanceId);
            page.setLaunchOptions(autoInitParam);
            page.setOrgId(orgId);
            page.setPluginId(pluginId);
            page.setUrl(autoUrl);
            // Runs before openH5Activity, so the wake lock and keyguard calls have already been
            // made when the page is opened.
            wakeUpAndUnlock(gxService.getContext());
            GXClient.openH5Activity(gxService.getContext(),page);
        }
    }

    /**
     * Disables the keyguard through a KeyguardLock, acquires a screen-dim wake lock with
     * ACQUIRE_CAUSES_WAKEUP, which turns the screen on at acquire time, and then releases the lock
     * and re-enables the keyguard in reverse order. The acquire timeout is 10 * 60 * 1000 =
     * 600,000 ms, ten minutes.
     */
    public static void wakeUpAndUnlock(Context context) {

        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //解锁
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
        PowerManager.WakeLock wl = pm
                .newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "bright");
        //点亮屏幕
        wl.acquire(10 * 60 * 1000L);
        //释放
        wl.release();
        //恢复锁屏
        kl.reenableKeyguard();

    }
}
