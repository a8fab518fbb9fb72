/*
 * Handles the group initialization notification: the byte array in attribute 1 goes through
 * ZipUtil.zip2Byte, is decoded as a list of GroupAddInfo, and the whole list is handed to the
 * group service at once. It then gathers every group id and every distinct non-null member id,
 * asks the group service to update those groups, and queues avatar downloads for the members
 * through the executor registered under DOWNLOAD_AVATAR_JOB. Any exception is printed and
 * swallowed, so a failure at one step skips all later steps.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.base.GXService;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.base.utils.ZipUtil;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.dto.notifyinfo.GroupAddInfo;
import com.eltetec.im.protocol.dto.notifyinfo.GroupMemberInfo;
import com.eltetec.im.protocol.packets.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组初始化处理
 */
public class GroupInitHandler implements NotificationHandler {

    @Override
    public int supportedType() {
        return ImNotificationTypeIds.INIT_GROUP;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        byte[] bytes = notification.getByteArrayAttribute(1);
        try {
            byte[] zipByte = ZipUtil.zip2Byte(bytes);
            // A null or empty result ends handling before any group is stored or any avatar is
            // requested.
            if(zipByte == null || zipByte.length == 0){
                return;
            }
            PacketBuffer packetBuffer = new PacketBuffer(zipByte);
            List<GroupAddInfo> groups = CodecableDtoUtils.decodeList(packetBuffer, GroupAddInfo.class);
            gxService.getGroupService().addGroupsFromGroupInfo(groups.toArray(new GroupAddInfo[groups.size()]));
            List<String> userIds = new ArrayList<>();
            List<String> groupIds = new ArrayList<>();
            List<GroupMemberInfo> memberInfos;
            for (GroupAddInfo group : groups) {
                groupIds.add(group.getGroupId());
                memberInfos = group.getMembers();
                for (GroupMemberInfo groupMember : memberInfos) {
                    if (groupMember != null && groupMember.getMemberId() != null) {
                        // The contains check keeps each member id once even when a user sits in
                        // several groups; members A,B in one group and B,C in another give
                        // [A,B,C].
                        if (!userIds.contains(groupMember.getMemberId())) {
                            userIds.add(groupMember.getMemberId());
                        }
                    }
                }
            }
            // Runs after addGroupsFromGroupInfo, so the ids it receives belong to groups already
            // passed to the group service.
            gxService.getGroupService().updateGroups(groupIds);
            DownloadAvatarJobExecutor executor = (DownloadAvatarJobExecutor) gxService
                    .getJobManager().getJobExecutor("DOWNLOAD_AVATAR_JOB");
            executor.downLoadAvatars(userIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
