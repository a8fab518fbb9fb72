/*
 * Forwards a plugin version update to the plugin service: attributes 1, 2, 4 and 5 give plugin id,
 * version, org id and instance id, which updatePluginVersion receives in that order. Attribute 3
 * is never read and no type filter applies, unlike PluginUpdateHandler, so every notification of
 * this type is passed on.
 */
package com.eltetec.base.notification.handlers;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.listener.NotificationHandler;
import com.eltetec.im.protocol.constant.biz.ImNotificationTypeIds;
import com.eltetec.im.protocol.packets.Notification;

public class PluginVersionUpdateHandler implements NotificationHandler {

    /**
     * The tag is 23 characters long, the maximum older Android releases accept for a log tag.
     */
    private static final String TAG = "PluginVersionUpdateHand";

    @Override
    public int supportedType() {
        return ImNotificationTypeIds.PLUGIN_VERSION_UPDATE;
    }

    @Override
    public void handle(GXService gxService, Notification notification) {
        String pluginId;
        String version;
        String orgId;
        String instanceId;

        pluginId = notification.getStringAttribute(1);
        version = notification.getStringAttribute(2);
        orgId = notification.getStringAttribute(4);
        instanceId = notification.getStringAttribute(5);

        gxService.getPluginService().updatePluginVersion(pluginId, version, orgId, instanceId);
        LoggerUtil.d(TAG, "handle: pluginId = " + pluginId + ", version = " + version
                + ", orgId = " + orgId + "instanceId = " + instanceId);
    }

}
