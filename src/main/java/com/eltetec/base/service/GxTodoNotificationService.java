package com.eltetec.base.service;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXTodoNotificationEntity;

/**
 * 待办通知（GX_TODO_NOTIFICATION）
 */
public class GxTodoNotificationService {

    private GXService gxService;

    public GxTodoNotificationService(GXService gxService) {
        this.gxService = gxService;
    }

    /**
     * 打开待办通知的页面（url，launchOptions 为 initParam）；没有该通知时不做任何事
     *
     * @param notificationId 通知 id，即待办会话的 id
     */
    public void open(String notificationId) {
        try {
            // Looked up by the primary key NOTIFICATION_ID.
            GXTodoNotificationEntity todo = gxService.getEntityService().get(GXTodoNotificationEntity.class, notificationId);
            if (todo == null) {
                LoggerUtil.i("todo notification not found: " + notificationId);
                return;
            }
            GXH5PageParams page = new GXH5PageParams();
            page.setInstanceId(todo.getInstanceId());
            // Only url and initParam are used here; autoUrl and autoInitParam are not read.
            page.setLaunchOptions(todo.getInitParam());
            page.setOrgId(todo.getOrgId());
            page.setPluginId(todo.getPluginId());
            page.setUrl(todo.getUrl());
            GXClient.openH5Activity(gxService.getContext(), page);
        } catch (PersistException e) {
            // On a persistence error nothing is opened and the error is only logged.
            LoggerUtil.e(e.getMessage(), e);
        }
    }
}
