/*
 * Holds the three-part key of a GX_RECENT_CHAT row: conversation type, chat component id and chat
 * id, each tied to its own column by the getter annotations. The class defines no equals or
 * hashCode, so two instances with the same parts are equal only when they are the same object.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.base.db.annotations.Column;

import java.io.Serializable;

/**
 * 会话表id封装类
 * 
 */
public class GXRecentChatId implements Serializable {

	// 会话类型ID
	public static final String TYPE_ID = "TYPE_ID";
	// 会话组件ID
	public static final String CHAT_CMP_ID = "CHAT_CMP_ID";
	// 会话ID
	public static final String CHAT_ID = "CHAT_ID";
	// 会话类型ID
	private GXConversationType conversationType;
	// 会话组件ID
	private String chatComponentId;
	// 会话ID
	private String chatId;

	/**
	 * Sets all three key parts at once; the no-argument constructor below leaves them null for the
	 * setters to fill.
	 */
	public GXRecentChatId(GXConversationType conversationType,
			String chatComponentId, String chatId) {
		super();
		this.conversationType = conversationType;
		this.chatComponentId = chatComponentId;
		this.chatId = chatId;
	}

	public GXRecentChatId() {
	}


	/**
	 * The key's type part is the GXConversationType enum, stored in column TYPE_ID.
	 */
	@Column(TYPE_ID)
	public GXConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(GXConversationType conversationType) {
		this.conversationType = conversationType;
	}

	@Column(CHAT_CMP_ID)
	public String getChatComponentId() {
		return chatComponentId;
	}

	public void setChatComponentId(String chatComponentId) {
		this.chatComponentId = chatComponentId;
	}

	@Column(CHAT_ID)
	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}


}
