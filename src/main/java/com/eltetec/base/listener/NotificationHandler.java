/*
 * Defines a handler that declares one notification type and processes notifications of it.
 */
package com.eltetec.base.listener;

import com.eltetec.base.GXService;
import com.eltetec.im.protocol.packets.Notification;

public interface NotificationHandler {

	int supportedType();

	void handle(GXService gxService, Notification notification);

}
