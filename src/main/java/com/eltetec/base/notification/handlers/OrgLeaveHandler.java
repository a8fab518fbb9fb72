/*
 * Handles removal of the current user from an organization by passing the org id in attribute 1 to
 * the user service's leaveOrg; no instance id is read, unlike OrgAddHandler, and any exception is
 * logged and dropped.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

/**
 * 被移除组织
 */
public class OrgLeaveHandler implements NotificationHandler {

    @Override
    public int supportedType() {
        return ImNotificationTypeIds.REMOVE_ORG;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        try {
            String orgId = notification.getStringAttribute(1);
            gxService.getUserService().leaveOrg(orgId);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }
}
