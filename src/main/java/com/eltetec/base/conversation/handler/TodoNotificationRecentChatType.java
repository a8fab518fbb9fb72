/*
 * Recent-chat type whose two methods always return null, so no message produces an entry through
 * it.
 */
package com.eltetec.base.conversation.handler;

import android.text.TextUtils;

import com.eltetec.base.GXService;
import com.eltetec.base.conversation.RecentChat;
import com.eltetec.base.conversation.RecentChatType;
import com.eltetec.im.protocol.packets.Message;

public class TodoNotificationRecentChatType implements RecentChatType {

	@Override
	public RecentChat getRecentChatFromIncomingMessage(GXService gxService,
			Message message, String parentGroupId) {
		
		return null;
	}

	
	@Override
	public RecentChat getRecentChatFromOutgoingMessage(GXService gxService,
			Message message, String parentGroupId) {
		return null;
	}
	
	/**
	 * Builds a sender-prefixed summary: 我: for the user's own messages, otherwise the sender name,
	 * then the sender id, and the bare body when neither is set.
	 */
	private String getContent(GXService gxService, Message message) {
		if (message.getSender().equals(
				gxService.getUserService().getUserInfo()
						.getUserId())) {
			return "我:" + message.getMessageBody();
		}
		if (!TextUtils.isEmpty(message.getSenderName())) {
			return message.getSenderName() + ":" + message.getMessageBody();
		}
		if (!TextUtils.isEmpty(message.getSender())) {
			return message.getSender() + ":" + message.getMessageBody();
		}
		return message.getMessageBody();
	}
}
