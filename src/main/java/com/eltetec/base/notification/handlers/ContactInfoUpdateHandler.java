/*
 * Applies an edited contact's details. Attribute 1 is decoded as a single ContactNoticeInfo and
 * handed to the contact service's personal-info update.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.dto.notifyinfo.ContactNoticeInfo;
import com.eltetec.im.protocol.packets.Notification;

public class ContactInfoUpdateHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.EDIT_CONTACT;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        try {
            byte[] bytes = notification.getByteArrayAttribute(1);
            // Decoded directly, without the ZipUtil step that the init and add handlers apply to
            // their lists.
            PacketBuffer b = new PacketBuffer(bytes);
            ContactNoticeInfo userInfo = CodecableDtoUtils.decode(b, ContactNoticeInfo.class);
            gxService.getContactService().updatePersonalInfo(userInfo);
        } catch (Exception e) {
            // Decode or update failures are logged, and nothing is rethrown.
            LoggerUtil.e(e.getMessage(), e);
        }

    }
}
