/*
 * Builds recent-chat entries for one-to-one chats with known contacts. Each direction checks the
 * peer id, which is the sender for incoming messages and the recipient for outgoing ones, against
 * the contact service. It then requires no parent group, the plain chat message type and an empty
 * component id. A matching message yields an entry keyed as a single chat, titled with the contact
 * name, carrying the body or an empty string, and pinned at maximum priority.
 */
package com.eltetec.base.conversation.handler;

import android.text.TextUtils;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.base.GXService;
import com.eltetec.base.conversation.RecentChat;
import com.eltetec.base.conversation.RecentChatType;
import com.eltetec.base.db.entity.GXRecentChatEntity;
import com.eltetec.base.db.entity.GXRecentChatId;
import com.eltetec.im.protocol.packets.Message;

public class SingleRecentChatType implements RecentChatType {

	private boolean hasLocalContact(GXService gxService, String localId) {
		if (localId == null) {
			return false;
		}
		return gxService.getContactService().getContactIds().contains(localId);
	}

	@Override
	public RecentChat getRecentChatFromIncomingMessage(GXService gxService,
			Message message, String parentGroupId) {
		if (!hasLocalContact(gxService, message.getFrom().getId())) {
			return null;
		}
		// The empty component id keeps out component-routed messages, such as the groupchat. and
		// flow-comp ones handled by the other types.
		if (parentGroupId == null
				&& message.getMessageType() == Message.MSG_TYPE_CHAT
				&& TextUtils.isEmpty(message.getFrom().getComponentId())) {
			GXRecentChatEntity recentEntity = new GXRecentChatEntity();
			// The subject is taken as the contact service returns it, with no empty-string
			// fallback as in the group type.
			recentEntity.setSubject(gxService.getContactService()
					.getContactName(message.getFrom().getId()));
			recentEntity.setContent(message.getMessageBody() == null ? ""
					: message.getMessageBody());
			recentEntity.setId(new GXRecentChatId(
					GXConversationType.SingleChat, message.getFrom()
							.getComponentId(), message.getFrom().getId()));
			recentEntity.setPriority(GXRecentChatEntity.PRIORITY_MAX);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setTopRecentChat(true);
			recentEntity.setParentType(null);
			// Only incoming entries start with one unread message.
			recentEntity.setUnreadMessageCount(1);

			return new RecentChat(recentEntity, this);
		}

		return null;
	}

	@Override
	public RecentChat getRecentChatFromOutgoingMessage(GXService gxService,
			Message message, String parentGroupId) {
		if (!hasLocalContact(gxService, message.getTo().getId())) {
			return null;
		}
		if (parentGroupId == null
				&& message.getMessageType() == Message.MSG_TYPE_CHAT
				&& TextUtils.isEmpty(message.getTo().getComponentId())) {
			GXRecentChatEntity recentEntity = new GXRecentChatEntity();
			recentEntity.setSubject(gxService.getContactService()
					.getContactName(message.getTo().getId()));
			recentEntity.setContent(message.getMessageBody() == null ? ""
					: message.getMessageBody());
			// The component id used here is one the condition above has just required to be empty.
			recentEntity.setId(new GXRecentChatId(
					GXConversationType.SingleChat, message.getTo()
							.getComponentId(), message.getTo().getId()));
			recentEntity.setPriority(GXRecentChatEntity.PRIORITY_MAX);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setTopRecentChat(true);
			recentEntity.setParentType(null);
			return new RecentChat(recentEntity, this);
		}

		return null;
	}
}
