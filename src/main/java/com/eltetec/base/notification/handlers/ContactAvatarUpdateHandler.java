/*
 * Reacts to a contact's photo change by queuing a fresh avatar download for the user id in
 * attribute 1; no contact data is changed here.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

public class ContactAvatarUpdateHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.EDIT_CONTACT_PHOTO;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String userId = notification.getStringAttribute(1);
        try {
            // Failures of the lookup or the download request are logged, and the caller still
            // records the notification as processed.
            DownloadAvatarJobExecutor downloadAvatarJobExecutor = (DownloadAvatarJobExecutor) gxService.getJobManager().getJobExecutor(
                    "DOWNLOAD_AVATAR_JOB");
            downloadAvatarJobExecutor.downLoadAvatar(userId);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }
}
