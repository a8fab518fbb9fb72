/*
 * Receives each packet from the connection, picks a handler from the packet's protocol type, hands
 * the payload to the message, notification or user services, and then acknowledges it on the same
 * connection. Message, receipt and offline handlers send a MessageReceipt whose "way" tells the
 * server what is being confirmed; notifications get a NotificationReceipt. Server-time packets
 * only update the shared GXService clock. A failed acknowledgement is logged after the payload has
 * already been processed, so the work is not undone.
 */
package com.eltetec.base.service;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.base.listener.PacketListener;
import com.eltetec.base.notification.NotificationService;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageReceipt;
import com.eltetec.im.protocol.packets.Notification;
import com.eltetec.im.protocol.packets.NotificationReceipt;
import com.eltetec.im.protocol.packets.OfflineMessages;
import com.eltetec.im.protocol.packets.OfflineNotification;
import com.eltetec.im.protocol.packets.OfflinePacket;
import com.eltetec.im.protocol.packets.ServerTime;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GXPacketDispatcherService implements PacketListener {

	private final GXService gxService;
	private final GXMessageService messageService;
	private final GXUserService userService;
	private final NotificationService notificationService;

	/**
	 * The three services are fetched from GXService once here, so later replacements inside
	 * GXService are not seen by this dispatcher.
	 */
	public GXPacketDispatcherService(GXService gxService) {
		this.gxService = gxService;
		this.messageService = gxService.getMessageService();
		this.userService = gxService.getUserService();
		this.notificationService = gxService.getNotificationService();
	}

	@Override
	public void processPacket(GXConnectionService connection, Packet packet) {
		// The type number comes from the connection context's class-to-type mapping, and each cast
		// below depends on that mapping agreeing with the packet's real class; any other type is
		// only logged and dropped.
		int packetType = ImConnectionContextManager.getImConnectionContext().getPacketType(packet.getClass());
        switch (packetType) {
            case PacketTypes.MESSAGE:
                onReceiveMessage(connection, (Message) packet);
                break;
            case PacketTypes.MESSAGE_RECEIPT:
                onReceiveMessageReceipt(connection, (MessageReceipt) packet);
                break;
            case PacketTypes.OFFLINE_MESSAGES:
                onReceiveOfflineMessages(connection, (OfflineMessages) packet);
                break;
            case PacketTypes.NOTIFICATION:
                onReceiveNotification(connection, (Notification) packet);
                break;
            case PacketTypes.SERVER_TIME:
            	onReceiveServerTime(connection, (ServerTime) packet);
            	break;
            default:
                LoggerUtil.e("unknown packer type " + packetType);
        }
    }

	private void onReceiveMessage(GXConnectionService connection, Message message) {
		// A message whose sender is the current user is handed to the sync path and confirmed with
		// the sync-confirm way; every other message is stored as incoming and confirmed
		// client-to-server. Both branches acknowledge with the same message id.
		if (message.isFromMe(userService.getUserInfo().getUserId())) {
			messageService.processSynchronizeMessage(message);
			MessageReceipt mr = new MessageReceipt();
			mr.setMessageId(message.getId());
			mr.setStatus(MessageReceipt.STATUS_SUCCESS);
			mr.setWay(MessageReceipt.WAY_SYNC_MESSAGE_CONFIRM);//接受同步消息

			try {
				connection.sendPacket(mr);
			} catch (ImException e) {
				LoggerUtil.e(e.getMessage(), e);
			}
		} else {
			messageService.processIncomingMessage(message);
			MessageReceipt mr = new MessageReceipt();
			mr.setMessageId(message.getId());
			mr.setStatus(MessageReceipt.STATUS_SUCCESS);
			mr.setWay(MessageReceipt.WAY_CLIENT_TO_SERVER);
			try {
				connection.sendPacket(mr);
			} catch (ImException e) {
				LoggerUtil.e(e.getMessage(), e);
			}
		}
	}

	private void onReceiveMessageReceipt(GXConnectionService connection, MessageReceipt messageReceipt) {
		// A receipt coming from the server only marks the message as accepted by the server. Any
		// other way is treated as a receipt from the peer, which the message service applies
		// before it is confirmed back.
		if (messageReceipt.getWay() == MessageReceipt.WAY_SERVER_TO_CLIENT) {
			messageService.processServerReceipt(messageReceipt.getMessageId());
		} else {
			// process by messageService otherwise
			messageService.processClientReceipt(messageReceipt);
			MessageReceipt mr = new MessageReceipt();
			mr.setMessageId(messageReceipt.getMessageId());
			mr.setStatus(MessageReceipt.STATUS_SUCCESS);
			// The confirmation carries this device's current time as the time the receipt was
			// received.
			mr.setReceivedTime(System.currentTimeMillis());
			mr.setWay(MessageReceipt.WAY_CLIENT_TO_CLIENT_CONFIRM);
			try {
				connection.sendPacket(mr);
			} catch (ImException e) {
				LoggerUtil.e(e.getMessage(), e);
			}
		}
	}

	private void onReceiveNotification(GXConnectionService connection, Notification notification) {
		// The notification is processed before the receipt is built, so a send failure leaves it
		// handled locally but unacknowledged.
		notificationService.processNotification(notification);
		try {
			NotificationReceipt nr = new NotificationReceipt();
			nr.setNotificationId(notification.getId());
		    connection.sendPacket(nr);
		} catch (ImException e) {
		    LoggerUtil.e(e.getMessage(), e);
		}
	}

	private void onReceiveOfflineMessages(GXConnectionService connection, OfflineMessages offlineMessages) {
		List<OfflinePacket> messages = new ArrayList<OfflinePacket>();
		List<OfflineNotification> notifications = new ArrayList<OfflineNotification>();
		// Entries are split by their type field; notification entries are cast to
		// OfflineNotification, so that type must arrive as that subclass.
		for (OfflinePacket op: offlineMessages.getMessages()) {
			if (op.getType() == OfflinePacket.TYPE_NOTIFICATION) {
				notifications.add((OfflineNotification) op);
			} else {
			    messages.add(op);
			}
		}
		// Each service is called only when its share of the batch is non-empty, so neither
		// receives an empty array.
		if (notifications.size() > 0) {
		    notificationService.processNotifications(notifications.toArray(new OfflineNotification[notifications.size()]));
		}
		if (messages.size() > 0) {
			messageService.processOfflineMessages(messages.toArray(new OfflinePacket[messages.size()]));
		}
		MessageReceipt mr = new MessageReceipt();
		// This confirmation covers the whole offline batch rather than one message, so it gets a
		// fresh random id. It is sent even when the batch held no entries.
		mr.setMessageId(UUID.randomUUID());
		mr.setReceivedTime(System.currentTimeMillis());
		mr.setStatus(MessageReceipt.STATUS_SUCCESS);
		mr.setWay(MessageReceipt.WAY_ALL_OFFLINE_CONFIRM);
				
		try {
		    connection.sendPacket(mr);
		} catch (ImException e) {
		    LoggerUtil.e(e.getMessage(), e);
		} 
		
	}
	
	private void onReceiveServerTime(GXConnectionService connection,
			ServerTime serverTime) {
		// Only the server's time value is stored; no reply is sent for this packet.
		gxService.setServerTime(serverTime.getTime());
	}


}
