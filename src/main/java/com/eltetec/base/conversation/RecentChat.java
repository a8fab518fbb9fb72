/*
 * Pairs a stored recent-chat entity with the RecentChatType that built it. Every getter except
 * getType and getEntity reads straight through to the entity, so later changes to the entity show
 * up in those getters.
 */
package com.eltetec.base.conversation;

import com.eltetec.android.enums.GXConversationStatus;
import com.eltetec.base.db.entity.GXRecentChatEntity;
import com.eltetec.base.db.entity.GXRecentChatId;

import java.util.Date;

public class RecentChat {

	private GXRecentChatEntity entity;

	/**
	 * Each handler in this package sets this to itself when it builds an entry.
	 */
	private RecentChatType type;

	public RecentChat(GXRecentChatEntity entity, RecentChatType type) {
		this.entity = entity;
		this.type = type;
	}

	public RecentChatType getType() {
		return this.type;
	}

	public GXRecentChatEntity getEntity() {
		return this.entity;
	}

	/**
	 * Composite of conversation type, component id and peer id, in the order the handlers pass
	 * them.
	 */
	public GXRecentChatId getId() {
		return entity.getId();
	}

	public String getParentType() {
		return entity.getParentType();
	}

	public Integer getPriority() {
		return entity.getPriority();
	}

	public String getSubject() {
		return entity.getSubject();
	}

	public Date getLastTime() {
		return entity.getLastTime();
	}

	public String getContent() {
		return entity.getContent();
	}

	public int getUnreadMessageCount() {
		return entity.getUnreadMessageCount();
	}

	public int getHoldMessageCount() {
		return entity.getHoldMessageCount();
	}

	public GXConversationStatus getStatus() {
		return entity.getStatus();
	}

	public Boolean getTopRecentChat() {
		return entity.getTopRecentChat();
	}

	public String getLastMessageId() {
		return entity.getLastMessageId();
	}
}
