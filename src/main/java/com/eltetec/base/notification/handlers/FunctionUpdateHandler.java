/*
 * Asks the plugins manager to refresh functions for the organisation id and instance id given in
 * attributes 1 and 2.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.GXClient;
import com.eltetec.base.GXService;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

public class FunctionUpdateHandler implements NotificationHandler {
    @Override
    public int supportedType() {
        return ImNotificationTypeIds.FUNCTIONAL_CHANGES;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String orgId = notification.getStringAttribute(1);
        String instanceId = notification.getStringAttribute(2);
        // Reached through the GXClient singleton rather than the gxService argument. Nothing is
        // caught here, so any exception leaves handle before NotificationService records the id.
        GXClient.getInstance().getPluginsManager().refreshFunctions(orgId, instanceId);

    }
}
