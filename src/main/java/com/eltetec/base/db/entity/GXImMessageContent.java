/*
 * Persists a message as its raw packet bytes, together with the packet and protocol versions and
 * an org id, keyed by message id. getMessage turns the stored bytes back into a Message on first
 * use, decoding with the connection context current at that moment, and keeps the result.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.packets.Message;

import java.io.Serializable;

/**
 * @Title: GXImMessageContent.java
 * @Description: 消息内容持久化
 *
 */
@Entity(table = "GX_MESSAGE_CONTENT")
public class GXImMessageContent implements Serializable {
    public final static String MSG_ID = "MSG_ID";
	public final static String MSG_CONTENT = "MSG_CONTENT";
	public final static String PACKET_VER = "PACKET_VER";
	public final static String PROTOCOL_VER = "PROTOCOL_VER";
	public final static String ORG_ID = "ORG_ID";
	
	private String id;
	private byte[] content;
	private Integer packetVersion;
	private Integer protocolVersion;
	private String orgId;
	/**
	 * Decoded form of content; it has no column and is filled only by getMessage.
	 */
	private Message message;
	
	public GXImMessageContent() {
		super();
	}
	
	@Id(MSG_ID)
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	@Column(MSG_CONTENT)
	public byte[] getContent() {
		return content;
	}
	
	public void setContent(byte[] content) {
		this.content = content;
	}
	
	@Column(PACKET_VER)
	public Integer getPacketVersion() {
		return packetVersion;
	}
	
	public void setPacketVersion(Integer packetVersion) {
		this.packetVersion = packetVersion;
	}
	
	@Column(PROTOCOL_VER)
	public Integer getProtocolVersion() {
		return protocolVersion;
	}
	
	public void setProtocolVersion(Integer protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	
	@Column(ORG_ID)
	public String getOrgId() {
		return orgId;
	}
	
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	
	public Message getMessage() {
		// The decoded message is cached, so a later setContent does not change what this returns.
		if (message == null) {
		    // The context is read at decode time, not when the entity was loaded.
		    ImConnectionContext context = ImConnectionContextManager.getImConnectionContext();
			message = Message.fromBytes(content, context);
		}
		return message;
	}
}
