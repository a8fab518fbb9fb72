/*
 * Removes the contact named by attribute 1. It first drops the recent single chat with that user
 * and then removes the contact itself.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

public class ContactRemoveHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.REMOVE_CONTACT;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String userId = notification.getStringAttribute(1);
        try {
            // If this removal throws PersistException, removeContact below is skipped and the
            // error is only logged.
            gxService.getConversationService().removeRecentSingleChat(userId);
            gxService.getContactService().removeContact(userId);
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }

    }
}
