/*
 * Serializable record of one conversation: its id and type, the organization and component it
 * belongs to, a title and preview content, an unread count, a status, the last activity time, a
 * pin flag and an instance id. It holds no logic, and each field is read and written through a
 * plain getter and setter. A GXMessage keeps a reference to one, so serializing a message also
 * serializes its conversation.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXConversationStatus;
import com.eltetec.android.enums.GXConversationType;

import java.io.Serializable;
import java.util.Date;

public class GXConversation implements Serializable{

	private String id;
	private GXConversationType type;
	private String orgId;
	private String componentId;
	private String title;
	private String content;
    /**
     * Not range-checked here; any int, including a negative one, is stored as given.
     */
    private int unreadMsgCount;
    private GXConversationStatus conversationStatus;
    private Date lastTime;
    /**
     * Stored as an int, not a boolean; this class puts no limit on its values.
     */
    private int isTop;
    private String instanceId;

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public GXConversationType getType() {
		return type;
	}

	public void setType(GXConversationType type) {
		this.type = type;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public GXConversationStatus getConversationStatus() {
        return conversationStatus;
    }

    public void setConversationStatus(GXConversationStatus conversationStatus) {
        this.conversationStatus = conversationStatus;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
