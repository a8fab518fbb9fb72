/*
 * Handles removal of a member from a group by passing group id from attribute 1 and member id from
 * attribute 2 to setGroupMemberUnvailable, the same call the leave handler uses.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.base.GXService;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

/**
 * 群成员移除
 */
public class GroupRemoveMemberHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.REMOVE_GROUP_MEMBER;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String groupId = notification.getStringAttribute(1);
        String memberId = notification.getStringAttribute(2);
        gxService.getGroupService().setGroupMemberUnvailable(groupId,memberId);
    }
}
