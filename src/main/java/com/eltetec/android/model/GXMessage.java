/*
 * Serializable chat message holding its identity, owning conversation, sender, direction, delivery
 * status, time, plain text, extra info, a voice-played flag and a polymorphic content object. The
 * content field holds one GXMessageContent subtype, and the helper methods below inspect its
 * runtime class with instanceof. The file-path and file-size helpers reach into file, photo, audio
 * and video content, and each typed getter returns the content cast to one subtype or null. A
 * mismatched getter returns null instead of throwing, so callers should test messageContentType or
 * the getter's result before use.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.msg.AudioMessage;
import com.eltetec.android.model.msg.FileMessage;
import com.eltetec.android.model.msg.FlowAddUserMessage;
import com.eltetec.android.model.msg.FlowInitMessage;
import com.eltetec.android.model.msg.FlowMessage;
import com.eltetec.android.model.msg.GXMessageContent;
import com.eltetec.android.model.msg.LocationMessage;
import com.eltetec.android.model.msg.PhotoMessage;
import com.eltetec.android.model.msg.ShareMessage;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.base.message.GXMessageWay;

import java.io.Serializable;
import java.util.Date;

public class GXMessage implements Serializable {
	private String msgId;
	private GXConversation conversation;
	private GXMessageContentType messageContentType;
	/**
	 * Holds any GXMessageContent subtype. The helpers below choose their branch from its runtime
	 * class, not from messageContentType, and nothing here checks the two against each other.
	 */
	private GXMessageContent content;
	private String text;
	private String senderId;
	private GXMessageWay way;
	private String senderName;
	private GXMessageStatus status;
	/**
	 * Held as a mutable Date reference: the setter and getter pass the same object, so changing it
	 * outside also changes the message.
	 */
	private Date msgTime;
    private String extInfo;
    //语音消息是否已播放
    private int isPlayed;

    private String instanceId;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public GXConversation getConversation() {
		return conversation;
	}

	public void setConversation(GXConversation conversation) {
		this.conversation = conversation;
	}

	public GXMessageContentType getMessageContentType() {
		return messageContentType;
	}

	public void setMessageContentType(GXMessageContentType messageContentType) {
		this.messageContentType = messageContentType;
	}

    public GXMessageContent getContent() {
        return content;
    }

    public void setContent(GXMessageContent content) {
        this.content = content;
    }

    public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public GXMessageStatus getStatus() {
		return status;
	}

	public void setStatus(GXMessageStatus status) {
		this.status = status;
	}

    public GXMessageWay getWay() {
        return way;
    }

    public void setWay(GXMessageWay way) {
        this.way = way;
    }

	public Date getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getIsPlayed() {
        return isPlayed;
    }

    public void setIsPlayed(int isPlayed) {
        this.isPlayed = isPlayed;
    }

    /**
     * Sets the path on file, photo, audio or video content. Null content or any other type is left
     * untouched with no error, so a share or location message ignores the call.
     */
    public void setFilePath(String filePath){
        if(null == getContent()) return;
        // Checked in this order and the first match wins, so if one of these classes extended
        // another, the earlier branch would take it.
        if(getContent() instanceof FileMessage){
            ((FileMessage) getContent()).setFilePath(filePath);
        }else if(getContent() instanceof PhotoMessage){
            ((PhotoMessage) getContent()).setFilePath(filePath);
        }else if(getContent() instanceof AudioMessage){
            ((AudioMessage) getContent()).setFilePath(filePath);
        }else if(getContent() instanceof VideoMessage){
            ((VideoMessage) getContent()).setFilePath(filePath);
        }
    }

    /**
     * Reads the path from the same four content types as setFilePath. Returns null when content is
     * null, is another type, or has no path stored.
     */
    public String getFilePath(){
        String filePath = null;
        if(null == getContent()) return filePath;
        if(getContent() instanceof FileMessage){
            filePath = ((FileMessage) getContent()).getFilePath();
        }else if(getContent() instanceof PhotoMessage){
            filePath = ((PhotoMessage) getContent()).getFilePath();
        }else if(getContent() instanceof AudioMessage){
            filePath = ((AudioMessage) getContent()).getFilePath();
        }else if(getContent() instanceof VideoMessage){
            filePath = ((VideoMessage) getContent()).getFilePath();
        }
        return filePath;
    }

    /**
     * Only file, photo and audio content are checked; anything else, video included, yields 0, as
     * does null content. A result of 0 therefore can't tell an empty file from an unsupported
     * type.
     */
    public long getFileSize(){
        long fileSize = 0;
        if(null == getContent()) return fileSize;
        if(getContent() instanceof FileMessage){
            fileSize = ((FileMessage) getContent()).getFileSize();
        }else if(getContent() instanceof PhotoMessage){
            fileSize = ((PhotoMessage) getContent()).getFileSize();
        }else if(getContent() instanceof AudioMessage){
            fileSize = ((AudioMessage) getContent()).getFileSize();
        }
        return fileSize;
    }

    /**
     * Each typed getter returns the content cast to its type, or null both when content is unset
     * and when it is another type, so the result alone can't tell those two cases apart.
     */
    public FlowInitMessage getFlowInitMessageContent(){
        if(null == getContent()) return null;
        if(getContent() instanceof FlowInitMessage){
            return (FlowInitMessage) getContent();
        }
        return  null;
    }


    public AudioMessage getAudioMessageContent(){
        if(null == getContent()) return null;
        if(getContent() instanceof AudioMessage){
            return (AudioMessage) getContent();
        }
        return  null;
    }

    public FlowAddUserMessage getFlowAddUserMessageContent(){
        if(null == getContent()) return null;
        if(getContent() instanceof FlowAddUserMessage){
            return (FlowAddUserMessage) getContent();
        }
        return  null;
    }

    public LocationMessage getLocationMessageContent(){
        if(null == getContent()) return null;
        if(getContent() instanceof LocationMessage){
            return (LocationMessage) getContent();
        }
        return  null;
    }

    public FileMessage getFileMessageContent(){
        if(null == getContent()) return null;
        if(getContent() instanceof FileMessage){
            return (FileMessage) getContent();
        }
        return  null;
    }

    public PhotoMessage getPhotoMessageContent(){
        if(null == getContent()) return null;
        if(getContent() instanceof PhotoMessage){
            return (PhotoMessage) getContent();
        }
        return  null;
    }

    public ShareMessage getShareMessageContent() {
        if(null == getContent()) return null;
        if(getContent() instanceof ShareMessage){
            return (ShareMessage) getContent();
        }
        return null;
    }

    public FlowMessage getFlowMessageContent() {
        if(null == getContent()) return null;
        if(getContent() instanceof FlowMessage){
            return (FlowMessage) getContent();
        }
        return null;
    }
}
