/*
 * Builds recent-chat entries for group chats. The peer id, which is the sender for incoming
 * messages and the recipient for outgoing ones, must belong to a group known to the group service.
 * The message must also have no parent group, be of the group chat type and be routed through the
 * groupchat. component. A matching message yields an entry keyed by conversation type, component
 * and group id, pinned at maximum priority, titled with the group name and summarised with a
 * sender-prefixed body.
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

public class GroupRecentChatType implements RecentChatType {

	/**
	 * Fetches the full set of group ids from the group service on every call and tests the id
	 * against it; a null id is rejected before that lookup.
	 */
	private boolean hasLocalGroup(GXService gxService, String localId) {
		if (localId == null) {
			return false;
		}
		return gxService.getGroupService().getGroupIds().contains(localId);
	}

	@Override
	public RecentChat getRecentChatFromIncomingMessage(GXService gxService,
			Message message, String parentGroupId) {
		if (!hasLocalGroup(gxService, message.getFrom().getId())) {
			return null;
		}
		// Any non-null parentGroupId makes this type decline the message.
		if (parentGroupId == null
				&& "groupchat.".equals(message.getFrom().getComponentId())
				&& Message.MSG_TYPE_GROUP_CHAT == message.getMessageType()) {
			GXRecentChatEntity en = new GXRecentChatEntity();
			en.setId(new GXRecentChatId(GXConversationType.GroupChat, message
					.getFrom().getComponentId(), message.getFrom().getId()));
			en.setPriority(GXRecentChatEntity.PRIORITY_MAX);
			en.setLastMessageId(message.getId().toString());
			en.setTopRecentChat(true);
			en.setParentType(null);
			// Incoming entries start with one unread message; the outgoing path leaves the count
			// unset.
			en.setUnreadMessageCount(1);
			String groupName = gxService.getGroupService().getGroupName(
					message.getFrom().getId());
			en.setContent(getContent(gxService, message));
			// An unknown group name falls back to an empty subject instead of null.
			en.setSubject(groupName == null ? "" : groupName);
			return new RecentChat(en, this);
		}
		return null;
	}

	@Override
	public RecentChat getRecentChatFromOutgoingMessage(GXService gxService,
			Message message, String parentGroupId) {
		if (!hasLocalGroup(gxService, message.getTo().getId())) {
			return null;
		}
		if (parentGroupId == null
				&& "groupchat.".equals(message.getTo().getComponentId())
				&& Message.MSG_TYPE_GROUP_CHAT == message.getMessageType()) {
			GXRecentChatEntity recentEntity = new GXRecentChatEntity();
			String groupName = gxService.getGroupService().getGroupName(
					message.getTo().getId());
			recentEntity.setContent(getContent(gxService, message));
			recentEntity.setSubject(groupName == null ? "" : groupName);
			recentEntity.setId(new GXRecentChatId(GXConversationType.GroupChat,
					message.getTo().getComponentId(), message.getTo().getId()));
			recentEntity.setPriority(GXRecentChatEntity.PRIORITY_MAX);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setTopRecentChat(true);
			recentEntity.setParentType(null);
			return new RecentChat(recentEntity, this);
		}
		return null;
	}

	/**
	 * Prefix chain: the user's own messages get 我:, otherwise the sender name is used, then the
	 * sender id. For example, sender name Alice and body hi give Alice:hi. With neither name nor
	 * id, the bare body is returned.
	 */
	private String getContent(GXService gxService, Message message) {
		if (TextUtils.equals(message.getSender(),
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
