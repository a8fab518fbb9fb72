/*
 * Handles the add-contact notification. Attribute 1 holds a compressed, encoded list of contacts,
 * which is unzipped, decoded and stored through the contact service, and the listed users' avatars
 * are then queued for download.
 */
package com.eltetec.base.notification.handlers;

import android.text.TextUtils;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.base.utils.ZipUtil;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.dto.notifyinfo.ContactNoticeInfo;
import com.eltetec.im.protocol.packets.Notification;

import java.util.ArrayList;
import java.util.List;

public class ContactAddHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.ADD_CONTACT;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        byte[] bytes;
        bytes = notification.getByteArrayAttribute(1);
        try {
            // A null or empty result after unzipping means there are no contacts to add, so the
            // handler returns before touching the contact service.
            byte[] unzipbytes = ZipUtil.zip2Byte(bytes);
            if (unzipbytes == null || unzipbytes.length == 0) {
                return;
            }
            PacketBuffer b = new PacketBuffer(unzipbytes);
            List<ContactNoticeInfo> contactList = CodecableDtoUtils.decodeList(b, ContactNoticeInfo.class);
            // Passes false here, whereas ContactInitHandler passes true for the same call.
            gxService.getContactService().addContactsFromContactInfo(contactList, false);

            List<String> userIds = new ArrayList<String>();
            for (ContactNoticeInfo u : contactList) {
                // Null entries and blank user ids are skipped; duplicates are not filtered, unlike
                // in GroupAddHandler.
                if (u != null && !TextUtils.isEmpty(u.getUserId())) {
                    userIds.add(u.getUserId());
                }
            }
            // The avatar executor is looked up by its job key and cast. Any exception here or
            // above is logged and swallowed, so the caller still records the notification.
            DownloadAvatarJobExecutor downloadAvatarJobExecutor = (DownloadAvatarJobExecutor) gxService.getJobManager()
                    .getJobExecutor("DOWNLOAD_AVATAR_JOB");
            downloadAvatarJobExecutor.downLoadAvatars(userIds);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
        }

    }
}
