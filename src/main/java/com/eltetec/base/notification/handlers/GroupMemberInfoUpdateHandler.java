/*
 * Applies an edit to one group member: attribute 1 names the group and attribute 2 holds a single
 * encoded GroupMemberInfo, decoded directly without decompression. The decoded member is written
 * through the group service, then that member's avatar is queued through the DOWNLOAD_AVATAR_JOB
 * executor.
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

/**
 * 功能描述：群成员更新处理
 */
public class GroupMemberInfoUpdateHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.EDIT_GROUP_MEMBER;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String groupId = notification.getStringAttribute(1);
        byte[] dataAddMember = notification.getByteArrayAttribute(2);
        PacketBuffer packetBuffer = new PacketBuffer(dataAddMember);
        // Decoding sits outside the try block, so decoding failures are not caught here and reach
        // the caller.
        GroupMemberInfo member = CodecableDtoUtils.decode(packetBuffer, GroupMemberInfo.class);
        try {
            gxService.getGroupService().updateGroupMemberInfo(groupId,member);

            DownloadAvatarJobExecutor executor = (DownloadAvatarJobExecutor) gxService
                    .getJobManager().getJobExecutor("DOWNLOAD_AVATAR_JOB");
            executor.downLoadAvatar(member.getMemberId());
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(),e);
        }
    }
}
