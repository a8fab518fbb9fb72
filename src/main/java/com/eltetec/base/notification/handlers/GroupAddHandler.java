/*
 * Adds one group the user has joined. Attribute 1 is decoded as a GroupAddInfo and stored through
 * the group service, the group id list is refreshed, and each distinct member id is then queued
 * for avatar download.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.base.GXService;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.dto.notifyinfo.GroupAddInfo;
import com.eltetec.im.protocol.dto.notifyinfo.GroupMemberInfo;
import com.eltetec.im.protocol.packets.Notification;

import java.util.ArrayList;
import java.util.List;

public class GroupAddHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.ADD_GROUP;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        // This handler has no try block, so a decode or service failure leaves handle and the
        // caller does not record the id.
        byte[] addGroupInfoBytes = notification.getByteArrayAttribute(1);
        PacketBuffer b = new PacketBuffer(addGroupInfoBytes);
        GroupAddInfo groupAddInfo = CodecableDtoUtils.decode(b, GroupAddInfo.class);
        // addGroupsFromGroupInfo takes an array, so the single group is wrapped in a one-element
        // array.
        GroupAddInfo[] groupArray = new GroupAddInfo[1];
        groupArray[0] = groupAddInfo;
        gxService.getGroupService().addGroupsFromGroupInfo(groupArray);
        gxService.getGroupService().updateGroupIds();

        List<String> userIds = new ArrayList<String>();
        for (GroupMemberInfo g : groupAddInfo.getMembers()) {
            // Null members and null ids are skipped, and contains() keeps each id once; for
            // example, members a, b, a give the list [a, b].
            if (g != null && g.getMemberId() != null && !userIds.contains(g.getMemberId())) {
                userIds.add(g.getMemberId());
            }
        }
        DownloadAvatarJobExecutor downloadAvatarJobExecutor = (DownloadAvatarJobExecutor) gxService.getJobManager().getJobExecutor(
                "DOWNLOAD_AVATAR_JOB");
        downloadAvatarJobExecutor.downLoadAvatars(userIds);
    }
}
