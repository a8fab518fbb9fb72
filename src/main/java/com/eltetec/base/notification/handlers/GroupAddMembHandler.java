/*
 * Adds one member to an existing group. Attribute 1 names the group and attribute 2 is decoded as
 * a GroupMemberInfo, which the group service stores before that member's avatar is queued for
 * download.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.dto.notifyinfo.GroupMemberInfo;
import com.eltetec.im.protocol.packets.Notification;

public class GroupAddMembHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.ADD_GROUP_MEMBER;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String groupId = notification.getStringAttribute(1);
        byte[] addMemberBytes = notification.getByteArrayAttribute(2);
        PacketBuffer b = new PacketBuffer(addMemberBytes);
        // Decoding happens before the try, so a decode failure is not caught here; only
        // PersistException is caught.
        GroupMemberInfo groupMemberInfo = CodecableDtoUtils.decode(b, GroupMemberInfo.class);
        try {
            gxService.getGroupService().groupAddMember(groupId, groupMemberInfo);
            DownloadAvatarJobExecutor downloadAvatarJobExecutor = (DownloadAvatarJobExecutor) gxService.getJobManager().getJobExecutor(
                    "DOWNLOAD_AVATAR_JOB");
            // Only reached when groupAddMember succeeds; a PersistException skips the avatar
            // download and is logged.
            downloadAvatarJobExecutor.downLoadAvatar(groupMemberInfo.getMemberId());
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }

    }
}
