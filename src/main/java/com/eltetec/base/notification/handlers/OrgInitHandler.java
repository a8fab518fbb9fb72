/*
 * Loads the full organization list: attribute 1 goes through ZipUtil.zip2Byte, is decoded as a
 * list of OrgNoticeInfo, and each non-null entry is copied twice, into a Company for storage and
 * into a GXOrganization for listeners. The companies are saved in one call to the user service,
 * after which every GXUserInfoListener registered with GXClient's user info manager is notified.
 * Any exception is logged and ends handling, so a failed save means no listener is called.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.GXClient;
import com.eltetec.android.listener.GXUserInfoListener;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.base.utils.ZipUtil;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.dto.Company;
import com.eltetec.im.protocol.dto.notifyinfo.OrgNoticeInfo;
import com.eltetec.im.protocol.packets.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：初始化组织信息
 */
public class OrgInitHandler implements NotificationHandler {

    @Override
    public int supportedType() {
        return ImNotificationTypeIds.INIT_ORG;
    }

    @Override
    public void handle(final GXService gxService, Notification notification) {
        try {
            byte[] bytes = notification.getByteArrayAttribute(1);
            byte[] zipByte = ZipUtil.zip2Byte(bytes);
            // A null or empty result returns early; nothing is saved and no listener is notified.
            if (zipByte == null || zipByte.length == 0) {
                return;
            }
            PacketBuffer packetBuffer = new PacketBuffer(zipByte);
            List<OrgNoticeInfo> orgList = CodecableDtoUtils.decodeList(packetBuffer, OrgNoticeInfo.class);
            List<Company> companies = new ArrayList<>();
            final List<GXOrganization> organizations = new ArrayList<>();
            for (OrgNoticeInfo info : orgList) {
                // Null entries are skipped in both copies, so companies and organizations stay the
                // same length and in the same order.
                if (info != null) {
                    Company company = new Company();
                    company.setFullName(info.getOrgFullName());
                    company.setOrgId(info.getOrgId());
                    company.setInstance(info.getOrgInstanceId());
                    company.setShortName(info.getOrgShortName());
                    companies.add(company);

                    GXOrganization organization = new GXOrganization();
                    organization.setShortName(info.getOrgShortName());
                    organization.setName(info.getOrgFullName());
                    organization.setInstance(info.getOrgInstanceId());
                    organization.setId(info.getOrgId());
                    organizations.add(organization);
                }
            }
            gxService.getUserService().saveUserOrgs(companies);
            // Listeners come from the GXClient singleton, not from the passed GXService. With two
            // organizations, each listener gets userInfoChanged once, then joinOrganization twice
            // in list order; organizations is final so the callback can read it.
            GXClient.getInstance().getUserInfoManager().getListeners().fireListener(new GXEventListenerList.ListenerCallable<GXUserInfoListener>() {
                @Override
                public void call(GXUserInfoListener listener) {
                    listener.userInfoChanged();
                    for (GXOrganization o : organizations) {
                        listener.joinOrganization(o);
                    }
                }
            });
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }
}
