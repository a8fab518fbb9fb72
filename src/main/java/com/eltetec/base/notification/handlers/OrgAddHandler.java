/*
 * Handles an organization being added for the current user: attribute 1 holds one encoded
 * OrgNoticeInfo, decoded without decompression and copied into a GXImOrg with its full and short
 * names. The org is passed to the user service's joinOrg, and any exception is logged and the
 * notification dropped.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.entity.GXImOrg;
import com.eltetec.base.db.entity.GXImOrgId;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.dto.notifyinfo.OrgNoticeInfo;
import com.eltetec.im.protocol.packets.Notification;

/**
 * 组织新增处理
 */
public class OrgAddHandler implements NotificationHandler {

    @Override
    public int supportedType() {
        // ImNotificationTypeIds.ADD_ORG; 51 is INIT_ORG (OrgInitHandler)
        return ImNotificationTypeIds.ADD_ORG;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        try {
            byte[] bytes = notification.getByteArrayAttribute(1);
            PacketBuffer packetBuffer = new PacketBuffer(bytes);
            OrgNoticeInfo info = CodecableDtoUtils.decode(packetBuffer, OrgNoticeInfo.class);
            GXImOrg org = new GXImOrg();
            // The key pairs org id with instance id, so the same org id under another instance id
            // gives a different key.
            org.setOrgId(new GXImOrgId(info.getOrgId(), info.getOrgInstanceId()));
            org.setFullName(info.getOrgFullName());
            org.setShortName(info.getOrgShortName());
            gxService.getUserService().joinOrg(org);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }
}
