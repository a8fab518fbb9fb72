/*
 * Removes a group locally: attribute 1 gives the group id, the recent group chat for it is dropped
 * from the conversation service, the group is removed from the group service, and the group
 * service then refreshes its group ids.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.base.GXService;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

/**
 * 功能描述: 群移除处理
 */

public class GroupRemoveHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.REMOVE_GROUP;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String groupId = notification.getStringAttribute(1);
        gxService.getConversationService().removeRecentGroupChat(groupId);
        gxService.getGroupService().removeGroup(groupId);
        // Comes last, after removeGroup, so the refresh runs once the group is already removed.
        gxService.getGroupService().updateGroupIds();
    }
}
