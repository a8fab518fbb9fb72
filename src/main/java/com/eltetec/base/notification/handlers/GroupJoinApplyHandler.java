/*
 * Turns a join-application notification into a GXGroupApply record: attributes 1 to 4 carry the
 * applicant's id and name, the target group id and the remake text, while the group name is looked
 * up from local group data. The record is marked unread, SUSPENDING and of type APPLY, stored
 * through the group apply service, and only then is every registered GXGroupListener called with
 * onGroupApply.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.enums.GXGroupApplyStatus;
import com.eltetec.android.enums.GXGroupApplyType;
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

/**
 * 用户申请加入群聊
 */
public class GroupJoinApplyHandler implements NotificationHandler {

    @Override
    public int supportedType() {
        return ImNotificationTypeIds.APPLY_FOR_JOIN_GROUP;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String userId = notification.getStringAttribute(1);
        String name = notification.getStringAttribute(2);
        String groupId = notification.getStringAttribute(3);
        String remake = notification.getStringAttribute(4);

        LoggerUtil.d("入群申请: handle userId = " + userId + ", name = "
                + name + "groupId = " + groupId + ", remake = " + remake);

        final GXGroupApply gxGroupApply = new GXGroupApply();
        gxGroupApply.setUserId(userId);
        gxGroupApply.setUserName(name);
        gxGroupApply.setRemark(remake);
        gxGroupApply.setGroupId(groupId);
        // Only the group id arrives in the notification, so the name shown to listeners is
        // whatever the group service holds for that id.
        gxGroupApply.setGroupName(gxService.getGroupService().getGroupName(groupId));
        gxGroupApply.setUnread(true);
        gxGroupApply.setApplyStatus(GXGroupApplyStatus.SUSPENDING);
        gxGroupApply.setApplyType(GXGroupApplyType.APPLY);

        gxService.getGroupApplyService().updateGroupApply(gxGroupApply);
        GXEventListenerList<GXGroupListener> listeners = gxService.getGroupService().getListeners();
        // gxGroupApply is final so the anonymous callback can capture it; every listener receives
        // the same instance that was stored.
        listeners.fireListener(new GXEventListenerList.ListenerCallable<GXGroupListener>() {
            @Override
            public void call(GXGroupListener listener) {
                listener.onGroupApply(gxGroupApply);
            }
        });
    }
}
