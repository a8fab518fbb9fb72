/*
 * Stores the searchable properties of one message, keyed by message id: sender, source and target
 * ids with their component ids, the owning user and org, body text, type codes, status, time,
 * direction and file details. Each getter names its column, and enum-typed fields such as status
 * and way are handed to the persistence layer as they are. toGXMessage turns a row into a client
 * GXMessage for a given conversation. For any message whose content type is not TEXT, it asks the
 * first registered content handler that accepts that type to build the content.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.GXMessageContentHandle;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;
import com.eltetec.base.message.GXMessageWay;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @Title: GXImMessageProperties.java
 * @Description: 消息属性封装
 *
 */
@Entity(table = "GX_MESSAGE_PROPS")
public class GXImMessageProperties implements Serializable {
	public static final String MSG_ID = "MSG_ID";
	public static final String MSG_BODY = "MSG_BODY";
	public static final String MSG_TIME = "MSG_TIME";
	public static final String MSG_TYPE = "MSG_TYPE";
    public static final String MSG_SENDER_ID = "MSG_SENDER_ID";
    public static final String MSG_SENDER_NAME = "MSG_SENDER_NAME";
	public static final String FROM_ID = "FROM_ID";
	public static final String FROM_CMP_ID = "FROM_CMP_ID";
	public static final String TO_ID = "TO_ID";
	public static final String TO_CMP_ID = "TO_CMP_ID";
	public static final String OWN_ID = "OWN_ID";
	public static final String OWN_CMP_ID = "OWN_CMP_ID";
	public static final String BUSI_TYPE ="BUSI_TYPE";
	/**
	 * Column for messageContentType (see getMessageContentType); msgBusinessType is stored under
	 * BUSI_TYPE instead.
	 */
	public static final String MSG_BUSI_TYPE="MSG_BUSI_TYPE";
	public static final String STATUS = "STATUS";
	/**
	 * The constant name differs from the column it stands for, which is WAY.
	 */
	public static final String MSG_WAY = "WAY";
	public static final String ORG_ID = "ORG_ID";
	public static final String FILE_SIZE = "FILE_SIZE";
	public static final String FILE_PATH = "FILE_PATH";
	public static final String MIME_TYPE ="MIME_TYPE";
	public static final String EXT_INFO ="EXT_INFO";
	
	private String id;                              // 消息id
	private String orgId;                           // 机构id
	private String msgSenderId;                     // 发送者Id
	private String msgSenderName;                   // 发送者名称
	private String fromId;                          // 消息来源Id
	private String fromComponentId;                 // 消息来源组件id
	private String toId;                            // 消息目标Id
	private String toComponentId;                   // 消息目标组件id
	private String ownId;                           // 机构下我的用户名
	private String ownComponentId;                  // 我在机构下的组件Id
	private String msgBody;                         // 消息体内容
	private Integer msgType;                        // 消息类型
	private GXMessageContentType messageContentType; //消息内容类型
	private GXMessageStatus status;                  // 消息状态
	private Date msgTime;                            // 消息时间
	private GXMessageWay way;                        // 消息方式
	private String filePath;                        // 消息文件路径
	private Long fileSize;                          // 消息文件大小
	private String mimeType;                        // mime类型
	private String extInfo;                         // 其他
	private Integer msgBusinessType;                // 消息业务类型
	
	@Id(MSG_ID)
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	@Column(ORG_ID)
	public String getOrgId() {
		return orgId;
	}
	
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	
	@Column(MSG_SENDER_ID)
    public String getMsgSenderId() {
        return msgSenderId;
    }

    public void setMsgSenderId(String msgSenderId) {
        this.msgSenderId = msgSenderId;
    }
    
    @Column(MSG_SENDER_NAME)
    public String getMsgSenderName() {
        return msgSenderName;
    }

    public void setMsgSenderName(String msgSenderName) {
        this.msgSenderName = msgSenderName;
    }
	
	@Column(FROM_ID)
	public String getFromId() {
		return fromId;
	}
	
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	
	@Column(FROM_CMP_ID)
	public String getFromComponentId() {
		return fromComponentId;
	}
	
	public void setFromComponentId(String fromComponentId) {
		this.fromComponentId = fromComponentId;
	}
	
	@Column(TO_ID)
	public String getToId() {
		return toId;
	}
	
	public void setToId(String toId) {
		this.toId = toId;
	}
	
	@Column(TO_CMP_ID)
	public String getToComponentId() {
		return toComponentId;
	}
	
	public void setToComponentId(String toComponentId) {
		this.toComponentId = toComponentId;
	}
	
	@Column(OWN_ID)
	public String getOwnId() {
		return ownId;
	}
	
	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}
	
	@Column(OWN_CMP_ID)
	public String getOwnComponentId() {
		return ownComponentId;
	}
	
	public void setOwnComponentId(String ownComponentId) {
		this.ownComponentId = ownComponentId;
	}
	
	/**
	 * msgBusinessType maps to BUSI_TYPE, not to MSG_BUSI_TYPE.
	 */
	@Column(BUSI_TYPE)
	public Integer getMsgBusinessType() {
		return msgBusinessType;
	}
	
	public void setMsgBusinessType(Integer msgBusinessType) {
		this.msgBusinessType = msgBusinessType;
	}
	
	@Column(MSG_BODY)
	public String getMsgBody() {
		return msgBody;
	}
	
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	
	@Column(MSG_TYPE)
	public Integer getMsgType() {
		return msgType;
	}
	
	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}
	
	@Column(STATUS)
	public GXMessageStatus getStatus() {
		return status;
	}
	
	public void setStatus(GXMessageStatus status) {
		this.status = status;
	}
	
	@Column(MSG_TIME)
	public Date getMsgTime() {
		return msgTime;
	}
	
	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}
	
	@Column(MSG_WAY)
	public GXMessageWay getWay() {
		return way;
	}
	
	public void setWay(GXMessageWay way) {
		this.way = way;
	}
	
	@Column(FILE_PATH)
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Column(FILE_SIZE)
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	@Column(MIME_TYPE)
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	@Column(EXT_INFO)
	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	/**
	 * The content type lives in the MSG_BUSI_TYPE column, and toGXMessage branches on it.
	 */
	@Column(MSG_BUSI_TYPE)
	public GXMessageContentType getMessageContentType() {
		return messageContentType;
	}

	public void setMessageContentType(GXMessageContentType messageContentType) {
		this.messageContentType = messageContentType;
	}

	/**
	 * Copies id, content type, sender, time, body as text, status and way onto a new GXMessage
	 * tied to the given conversation. Org, from, to and own ids, msgType, msgBusinessType, file
	 * size, mime type and extra info are not carried over.
	 */
	public GXMessage toGXMessage(GXConversation conversation) {
		GXMessage msg = new GXMessage();
		msg.setMsgId(id);
		msg.setConversation(conversation);
		msg.setMessageContentType(messageContentType);
		msg.setSenderName(msgSenderName);
		msg.setSenderId(msgSenderId);
		msg.setMsgTime(msgTime);
		// The body column becomes the message text for every content type, not only TEXT.
		msg.setText(msgBody);
		msg.setStatus(status);
		msg.setWay(way);
		// 非文本消息交给第一个能处理该类型的内容处理器解析
		if(messageContentType!=GXMessageContentType.TEXT){
			// The handler list is read through the GXClient singleton on each call, so converting
			// a non-text row needs the client and its message service in place.
			List<GXMessageContentHandle> handles = GXClient.getInstance().getGxService().getMessageService().getMessageContentHandles();
			for(GXMessageContentHandle handle:handles){
				if(handle.accept(messageContentType)){
					// The handler receives msg with every field set above but not yet filePath,
					// which is assigned only after this loop.
					msg.setContent(handle.handle(msg));
					// Only the first accepting handler runs, so list order decides which one is
					// used. When none accepts, the content is left unset and the message is still
					// returned.
					break;
				}
			}
			// A TEXT message never gets the stored file path.
			msg.setFilePath(filePath);
		}
		return msg;
	}
}
