/*
 * Completion action that sends no message and only keeps a chat session id. Its wire form is that
 * one string, written by encode and read back by decode, and getType reports
 * TYPE_CHAT_NOT_SEND_MESSAGE.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

import lombok.Data;

@Data
public class ChatNotSendMessageDealType implements FileTransferCompleteChatDealType {
	private String sessionId;
	
	/**
	 * FileTransferTypeFactory creates instances through this constructor, leaving sessionId null
	 * until decode fills it.
	 */
	public ChatNotSendMessageDealType() {
	}
	
	public ChatNotSendMessageDealType(String sessionId) {
		this.sessionId=sessionId;
	}

	@Override
	public int getType() {
		return TYPE_CHAT_NOT_SEND_MESSAGE;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public void encode(PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
		buffer.writeString(sessionId);
	}

	@Override
	public void decode(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
		sessionId=buffer.getString();
	}

}
