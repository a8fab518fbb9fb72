/*
 * Handles an incoming friend request. Attributes 1 to 3 carry the requester's id, name and remark,
 * which become an unread, pending friend-apply record of receive type. Contact listeners are then
 * told through onFriendRequest, and the requester's avatar is queued for download.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.enums.GXFriendApplyStatus;
import com.eltetec.android.enums.GXFriendApplyType;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

public class ContactApplyHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.APPLY_FOR_ADD_CONTACT;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        // The attributes are read outside the try block, so any exception from reading them is not
        // caught by this handler.
        String userId = notification.getStringAttribute(1);
        String userName = notification.getStringAttribute(2);
        String remake = notification.getStringAttribute(3);
        try {
            final GXFriendApply gxFriendApply = new GXFriendApply();
            gxFriendApply.setUserId(userId);
            gxFriendApply.setUserName(userName);
            gxFriendApply.setRemark(remake);
            gxFriendApply.setApplyType(GXFriendApplyType.RECEIVE_APPLY);
            gxFriendApply.setApplyStatus(GXFriendApplyStatus.SUSPENDING);
            // Marked unread; the accepted and refused reply handlers do not set this flag.
            gxFriendApply.setUnread(true);
            gxService.getFriendsApplyService().updateFriendsApply(gxFriendApply);
            gxService.getContactService().getListeners().fireListener(new GXEventListenerList.ListenerCallable<GXContactListener>() {
                @Override
                public void call(GXContactListener listener) {
                    listener.onFriendRequest(gxFriendApply);
                }
            });

            DownloadAvatarJobExecutor downloadAvatarJobExecutor = (DownloadAvatarJobExecutor) gxService
                    .getJobManager().getJobExecutor("DOWNLOAD_AVATAR_JOB");
            downloadAvatarJobExecutor.downLoadAvatar(userId);
        } catch (Exception e) {
            // Only the message is logged, without the stack trace; the notification is still
            // recorded by the caller.
            LoggerUtil.e(e.getMessage());
        }

    }
}
