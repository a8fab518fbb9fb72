/*
 * Keeps one row per conversation of the recent chat list in GX_RECENT_CHAT, keyed by
 * GXRecentChatId. Beside the title, latest content, time and message id, a row holds unread and
 * held message counts, a GXConversationStatus, a pinned flag and a priority. priority starts at
 * PRIORITY_MAX, and getPriority substitutes that value for null, so readers always get a number.
 * getInstanceId carries no @Column annotation, unlike the other getters.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXConversationStatus;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.CompositeId;
import com.eltetec.base.db.annotations.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 会话表
 * 
 */

@Entity(table = GXRecentChatEntity.TABLE_NAME)
public class GXRecentChatEntity implements Serializable {

	public static final String TABLE_NAME = "GX_RECENT_CHAT";
	// 机构ID
	public static final String ORG_ID = "ORG_ID";
	// 父聊天类型
	public static final String PARENT_TYPE = "PARENT_TYPE";
	// 会话标题
	public static final String SUBJECT = "SUBJECT";
	// 最新会话内容
	public static final String CONTENT = "CONTENT";
	// 最新会话时间
	public static final String LAST_TIME = "LAST_TIME";
	// 未读消息数
	public static final String UNREAD_MSG_COUNT = "UNREAD_MSG_COUNT";
	// 暂存消息数
	public static final String HOLD_MSG_COUNT = "HOLD_MSG_COUNT";
	// 会话状态 参考枚举类GXConversationStatus
	public static final String STATUS = "STATUS";
	// 前置（置顶）会话
	public static final String TOP_RECENT_CHAT = "TOP_RECENT_CHAT";
	// 优先级
	public static final String PRIORITY = "PRIORITY";
	// 优先级 0：最不优先 1：最优先 99999：默认不优先级
	public static final int PRIORITY_MAX = 99999;
	public static final int PRIORITY_MIN = 0;
	public static final int PRIORITY_FRONT = 1;
	// 最新会话消息ID
	public static final String LAST_MSG_ID = "LAST_MSG_ID";

	// 组织ID
	private String orgId;
	// id封装类
	private GXRecentChatId id;
	// 父聊天类型
	private String parentType;
	// 会话标题
	private String subject;
	// 最新会话内容
	private String content;
	// 最新会话时间
	private Date lastTime;
	// 未读消息数
	private int unreadMessageCount;
	// 暂存消息数
	private int holdMessageCount;
	// 会话状态 参考枚举类GXConversationStatus
	private GXConversationStatus status;
	// 前置（置顶）会话
	private Boolean topRecentChat;
	// 优先级
	private Integer priority = PRIORITY_MAX;
	// 最新会话消息ID
	private String lastMessageId;
	// 实例ID
	private String instanceId;


	/**
	 * The key columns come from GXRecentChatId's annotated getters; orgId and instanceId are not
	 * part of the key.
	 */
	@CompositeId
	public GXRecentChatId getId() {
		return id;
	}

	@Column(ORG_ID)
	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	@Column(PARENT_TYPE)
	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public void setId(GXRecentChatId id) {
		this.id = id;
	}

    @Column(SUBJECT)
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

    @Column(CONTENT)
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Column(LAST_TIME)
	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * A primitive int, so a new object starts at 0 unread rather than null, unlike the
	 * wrapper-typed properties.
	 */
	@Column(UNREAD_MSG_COUNT)
	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	/**
	 * The held count is a primitive int as well and likewise starts at 0.
	 */
	@Column(HOLD_MSG_COUNT)
	public int getHoldMessageCount() {
		return holdMessageCount;
	}

	public void setHoldMessageCount(int holdMessageCount) {
		this.holdMessageCount = holdMessageCount;
	}

	@Column(STATUS)
	public GXConversationStatus getStatus() {
		return status;
	}

	public void setStatus(GXConversationStatus status) {
		this.status = status;
	}

	/**
	 * The pinned flag is a Boolean wrapper, so an unset value reads back as null rather than
	 * false.
	 */
	@Column(TOP_RECENT_CHAT)
	public Boolean getTopRecentChat() {
		return topRecentChat;
	}

	public void setTopRecentChat(Boolean topRecentChat) {
		this.topRecentChat = topRecentChat;
	}

	/**
	 * Falls back to PRIORITY_MAX when the field is null: after setPriority(null), getPriority
	 * returns 99999, so a cleared priority reads back as the default.
	 */
	@Column(PRIORITY)
	public Integer getPriority() {
		return priority == null ? PRIORITY_MAX : priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	@Column(LAST_MSG_ID)
	public String getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}


}
