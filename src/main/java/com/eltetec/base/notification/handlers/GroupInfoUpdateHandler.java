/*
 * Applies edited group details. Attribute 1 is decoded as a GroupAddInfo, the same structure used
 * when a group is added, and passed to the group service's updateGroupInfos.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.dto.notifyinfo.GroupAddInfo;
import com.eltetec.im.protocol.packets.Notification;

public class GroupInfoUpdateHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.EDIT_GROUP;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        try {
            byte[] addGroupInfoBytes = notification.getByteArrayAttribute(1);
            PacketBuffer b = new PacketBuffer(addGroupInfoBytes);
            GroupAddInfo groupAddInfo = CodecableDtoUtils.decode(b, GroupAddInfo.class);
            // Only PersistException is caught and logged. Any other exception from decoding or
            // updating leaves handle, so NotificationService does not record the id.
            gxService.getGroupService().updateGroupInfos(groupAddInfo);
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }

    }
}
