/*
 * Routes incoming server notifications to per-type handlers and records each notification id so
 * that a recorded id is not dispatched again. The constructor builds a map from each handler's
 * supportedType() to the handler. processNotification looks the id up in the GXHandledNotification
 * table, dispatches only when no record exists, and then writes the record. processNotifications
 * runs a batch of offline notifications through the same path in array order, so a stored id also
 * blocks a repeated offline delivery.
 */
package com.eltetec.base.notification;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXHandledNotification;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.base.notification.handlers.ContactAddHandler;
import com.eltetec.base.notification.handlers.ContactApplyAgreeReHandler;
import com.eltetec.base.notification.handlers.ContactApplyHandler;
import com.eltetec.base.notification.handlers.ContactApplyRefuseReHandler;
import com.eltetec.base.notification.handlers.ContactAvatarUpdateHandler;
import com.eltetec.base.notification.handlers.ContactInfoUpdateHandler;
import com.eltetec.base.notification.handlers.ContactInitHandler;
import com.eltetec.base.notification.handlers.ContactRemoveHandler;
import com.eltetec.base.notification.handlers.FunctionUpdateHandler;
import com.eltetec.base.notification.handlers.GroupAddHandler;
import com.eltetec.base.notification.handlers.GroupAddMembHandler;
import com.eltetec.base.notification.handlers.GroupInfoUpdateHandler;
import com.eltetec.base.notification.handlers.GroupInitHandler;
import com.eltetec.base.notification.handlers.GroupJoinApplyHandler;
import com.eltetec.base.notification.handlers.GroupJoinInviteHandler;
import com.eltetec.base.notification.handlers.GroupMemberInfoUpdateHandler;
import com.eltetec.base.notification.handlers.GroupMemberLeaveHandler;
import com.eltetec.base.notification.handlers.GroupRemoveHandler;
import com.eltetec.base.notification.handlers.GroupRemoveMemberHandler;
import com.eltetec.base.notification.handlers.OrgAddHandler;
import com.eltetec.base.notification.handlers.OrgInitHandler;
import com.eltetec.base.notification.handlers.OrgLeaveHandler;
import com.eltetec.base.notification.handlers.PluginUpdateHandler;
import com.eltetec.base.notification.handlers.PluginVersionUpdateHandler;
import com.eltetec.base.notification.handlers.TodoNoticeHandler;
import com.eltetec.im.protocol.packets.Notification;
import com.eltetec.im.protocol.packets.OfflineNotification;

import java.util.HashMap;
import java.util.Map;

public class NotificationService {
    private GXService gxService;
    /**
     * Keyed by each handler's supportedType(); filled only in the constructor and only read by
     * processNotification.
     */
    private Map<Integer, NotificationHandler> handlers;

    /**
     * Registration order matters only when two handlers report the same type: addHandler uses put,
     * so the later handler replaces the earlier one.
     */
    public NotificationService(GXService gxService) {
        this.gxService = gxService;
        handlers = new HashMap<Integer, NotificationHandler>();
        addHandler(new ContactInitHandler());
        addHandler(new ContactAddHandler());
        addHandler(new ContactInfoUpdateHandler());
        addHandler(new ContactAvatarUpdateHandler());
        addHandler(new ContactRemoveHandler());
        addHandler(new ContactApplyHandler());
        addHandler(new ContactApplyAgreeReHandler());
        addHandler(new ContactApplyRefuseReHandler());

        addHandler(new GroupInitHandler());
        addHandler(new GroupAddHandler());
        addHandler(new GroupInfoUpdateHandler());
        addHandler(new GroupRemoveHandler());
        addHandler(new GroupAddMembHandler());
        addHandler(new GroupMemberInfoUpdateHandler());
        addHandler(new GroupRemoveMemberHandler());
        addHandler(new GroupJoinInviteHandler());
        addHandler(new GroupJoinApplyHandler());
        addHandler(new GroupMemberLeaveHandler());

        addHandler(new OrgInitHandler());
        addHandler(new OrgAddHandler());
        addHandler(new OrgLeaveHandler());

        //插件
        addHandler(new FunctionUpdateHandler());
        addHandler(new PluginUpdateHandler());
        addHandler(new PluginVersionUpdateHandler());
        addHandler(new TodoNoticeHandler());

    }

    private void addHandler(NotificationHandler handler) {
        handlers.put(handler.supportedType(), handler);
    }

    public void processNotification(Notification notification) {
        try {
            // A stored record means this id was already processed, so handler stays null and
            // nothing is dispatched; the record is still rewritten below.
            GXHandledNotification handledNotification = gxService.getEntityService().get(GXHandledNotification.class,
                    notification.getId().toString());
            NotificationHandler handler = null;
            if (handledNotification == null) {
                // A type with no registered handler yields null, and the notification is then
                // recorded without any handling.
                handler = handlers.get(notification.getType());
            }

            if (handler != null) {
                // Runs before the record is written, so an exception that leaves handle skips the
                // recording and the same id can be dispatched again on a later delivery.
                handler.handle(gxService, notification);
            }
            // A fresh entity carrying only the id. The second lookup decides between persist for a
            // new id and update for one already stored.
            handledNotification = new GXHandledNotification();
            handledNotification.setId(notification.getId().toString());
            GXHandledNotification gxHandledNotification = gxService.getEntityService().get(GXHandledNotification.class,
                    handledNotification.getId());
            if (null == gxHandledNotification) {
                gxService.getEntityService().persist(handledNotification);
            } else {
                gxService.getEntityService().update(handledNotification);
            }

        } catch (PersistException e) {
            // Failures of the lookup or the write are logged and swallowed, so
            // processNotifications moves on to the next item.
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    public void processNotifications(OfflineNotification[] offlineNotifications) {
        for (OfflineNotification offlineNotification : offlineNotifications) {
            // Each offline item wraps a Notification, which is unwrapped and cast; items are
            // processed one at a time and independently.
            processNotification((Notification) (offlineNotification.getNotification()));
        }
    }

}
