/*
 * Handles the notice that a friend request sent by this user was accepted. It stores a
 * friend-apply record marked as sent and now friends, tells contact listeners through
 * onFriendApproved, and queues the new friend's avatar for download.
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

public class ContactApplyAgreeReHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.APPLY_FOR_ADD_CONTACT_THROUGH;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        try {
            // Only the user id arrives, in attribute 1, so it also fills the user name field.
            String userId = notification.getStringAttribute(1);
            // Declared final because the listener callback below captures it; every listener
            // receives this same object.
            final GXFriendApply gxFriendApply = new GXFriendApply();
            gxFriendApply.setUserId(userId);
            gxFriendApply.setUserName(userId);
            gxFriendApply.setApplyType(GXFriendApplyType.SEND_TYPE);
            gxFriendApply.setApplyStatus(GXFriendApplyStatus.BEEN_FRIENDS);
            gxService.getFriendsApplyService().updateFriendsApply(gxFriendApply);
            gxService.getContactService().getListeners().fireListener(new GXEventListenerList.ListenerCallable<GXContactListener>() {
                @Override
                public void call(GXContactListener listener) {
                    listener.onFriendApproved(gxFriendApply);
                }
            });
            DownloadAvatarJobExecutor downloadAvatarJobExecutor = (DownloadAvatarJobExecutor) gxService
                    .getJobManager().getJobExecutor("DOWNLOAD_AVATAR_JOB");
            downloadAvatarJobExecutor.downLoadAvatar(userId);
        } catch (Exception e) {
            // Failures are printed as a stack trace and not rethrown, so the caller still records
            // the notification as processed.
            e.printStackTrace();
        }

    }
}
