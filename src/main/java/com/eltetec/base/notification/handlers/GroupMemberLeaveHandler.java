/*
 * Marks a member who left a group as unavailable in the group service; attribute 1 is the user id
 * and attribute 3 the group id.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.base.GXService;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

/**
 * 群成员离开
 */
public class GroupMemberLeaveHandler implements NotificationHandler {

    @Override
    public int supportedType() {
        return ImNotificationTypeIds.GROUP_MEMBER_LEAVE;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {

        String userId = notification.getStringAttribute(1);
        String userName = notification.getStringAttribute(2);
        String groupId = notification.getStringAttribute(3);

        // Group id comes first and user id second, the reverse of their attribute order.
        gxService.getGroupService().setGroupMemberUnvailable(groupId, userId);

    }
}
