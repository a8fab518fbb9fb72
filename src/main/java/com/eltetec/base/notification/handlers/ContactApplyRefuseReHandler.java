/*
 * Handles the reply that a friend request sent by this user was refused. Attribute 1 gives the
 * user id and attribute 2 the remark, which are stored as a sent-type friend-apply record with the
 * refused status. Listeners are then told through onFriendRefused, and the user's avatar is queued
 * for download.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.enums.GXFriendApplyStatus;
import com.eltetec.android.enums.GXFriendApplyType;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.base.GXService;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

public class ContactApplyRefuseReHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.APPLY_FOR_ADD_CONTACT_FAIL;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String userId = notification.getStringAttribute(1);
        String remake = notification.getStringAttribute(2);
        try {
            final GXFriendApply gxFriendApply = new GXFriendApply();
            gxFriendApply.setUserId(userId);
            // No name attribute is read, so the user id is written to the name field as well,
            // matching ContactApplyAgreeReHandler.
            gxFriendApply.setUserName(userId);
            gxFriendApply.setRemark(remake);
            gxFriendApply.setApplyType(GXFriendApplyType.SEND_TYPE);
            gxFriendApply.setApplyStatus(GXFriendApplyStatus.WAS_REFUSE_APPLY_FRIEND);
            // The attributes are read before the try, so failures there escape to the caller;
            // failures from here on are printed and swallowed.
            gxService.getFriendsApplyService().updateFriendsApply(gxFriendApply);
            gxService.getContactService().getListeners().fireListener(new GXEventListenerList.ListenerCallable<GXContactListener>() {
                @Override
                public void call(GXContactListener listener) {
                    listener.onFriendRefused(gxFriendApply);
                }
            });
            DownloadAvatarJobExecutor downloadAvatarJobExecutor = (DownloadAvatarJobExecutor) gxService
                    .getJobManager().getJobExecutor("DOWNLOAD_AVATAR_JOB");
            downloadAvatarJobExecutor.downLoadAvatar(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
