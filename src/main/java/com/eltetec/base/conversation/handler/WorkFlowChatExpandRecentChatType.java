/*
 * Builds recent-chat entries for workflow conversations. A message qualifies when it is of the
 * group chat type, has no parent group and has a component id starting with flow-comp. Each entry
 * is keyed as a workflow chat, is not pinned to the top, and records as its parent type the
 * inter-group that the workflow service finds for the peer id and component. The subject is the
 * flow's init title when one is present; otherwise it is taken from the stored entry with the same
 * id, so later messages keep the title set earlier.
 */
package com.eltetec.base.conversation.handler;

import android.text.TextUtils;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.base.GXService;
import com.eltetec.base.conversation.InterGroup;
import com.eltetec.base.conversation.RecentChat;
import com.eltetec.base.conversation.RecentChatType;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXRecentChatEntity;
import com.eltetec.base.db.entity.GXRecentChatId;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.base.service.GXWorkFlowService;
import com.eltetec.im.protocol.constant.biz.MessageBusinessTypes;
import com.eltetec.im.protocol.packets.Message;

public class WorkFlowChatExpandRecentChatType implements RecentChatType {

	@Override
	public RecentChat getRecentChatFromIncomingMessage(GXService gxService,
			Message message, String parentGroupId) {
		if (parentGroupId == null
				&& Message.MSG_TYPE_GROUP_CHAT == message.getMessageType()
				&& message.getFrom().getComponentId().startsWith("flow-comp")) {
			// The inter-group may be null. An incoming message still yields an entry in that case,
			// only without a parent type.
			InterGroup interGroup = GXWorkFlowService.getInstance(gxService)
					.findInterGroup(message.getFrom().getId(),
							message.getFrom().getComponentId());
			GXRecentChatEntity recentEntity = new GXRecentChatEntity();
			recentEntity.setContent(getContent(gxService, message));
			recentEntity.setId(new GXRecentChatId(
					GXConversationType.WorkflowChat, message.getFrom()
							.getComponentId(), message.getFrom().getId()));
			// The id must be set first, because the subject lookup uses it to find the stored
			// entry.
			recentEntity.setSubject(getSubject(gxService, message,
					recentEntity.getId()));
			recentEntity.setPriority(GXRecentChatEntity.PRIORITY_MAX);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setTopRecentChat(false);
			if (interGroup != null) {
				recentEntity.setParentType(interGroup.getGroupId());
				
			}
			recentEntity.setUnreadMessageCount(1);
			return new RecentChat(recentEntity, this);
		}
		return null;
	}

	@Override
	public RecentChat getRecentChatFromOutgoingMessage(GXService gxService,
			Message message, String parentGroupId) {
		if (parentGroupId == null
				&& Message.MSG_TYPE_GROUP_CHAT == message.getMessageType()
				&& message.getTo().getComponentId().startsWith("flow-comp")) {
			InterGroup interGroup = GXWorkFlowService.getInstance(gxService)
					.findInterGroup(message.getTo().getId(),
							message.getTo().getComponentId());
			// Unlike the incoming path, an outgoing message with no inter-group yields no entry at
			// all.
			if (interGroup == null) {
				return null;
			}
			GXRecentChatEntity recentEntity = new GXRecentChatEntity();
			recentEntity.setContent(getContent(gxService, message));
			recentEntity.setId(new GXRecentChatId(
					GXConversationType.WorkflowChat, message.getTo()
							.getComponentId(), message.getTo().getId()));
			recentEntity.setSubject(getSubject(gxService, message,
					recentEntity.getId()));
			recentEntity.setPriority(GXRecentChatEntity.PRIORITY_MAX);
			recentEntity.setLastMessageId(message.getId().toString());
			recentEntity.setTopRecentChat(false);
			recentEntity.setParentType(interGroup.getGroupId());
			return new RecentChat(recentEntity, this);
		}
		return null;
	}

	/**
	 * Returns the title attribute when it is non-empty. Otherwise it returns the stored entry's
	 * subject, or an empty string when that subject is empty. If no entry is stored, or the lookup
	 * throws PersistException, it returns the subject variable as it stands.
	 */
	private String getSubject(GXService gxService, Message message,
			GXRecentChatId id) {
		String subject = "";
		try {
			// business type 4 carries the flow title in attribute 33
			if (MessageBusinessTypes.FLOW_INIT == message.getBusinessType()) {
				subject = message
						.getStringAttribute(MessageAttribute.ATTR_PROCESS_INIT_TITLE);
			}
			if (TextUtils.isEmpty(subject)) {
				GXRecentChatEntity en = gxService.getEntityService().get(
						GXRecentChatEntity.class, id);
				if (en != null) {
					return TextUtils.isEmpty(en.getSubject()) ? ""
							: en.getSubject();
				}
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return subject;
	}

	/**
	 * Same prefix rule as the group type: the user's own messages start with 我:, otherwise the
	 * sender name is used, then the sender id, then the bare body.
	 */
	private String getContent(GXService gxService, Message message) {
		if (TextUtils.equals(message.getSender(), gxService.getUserService()
				.getUserInfo().getUserId())) {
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
