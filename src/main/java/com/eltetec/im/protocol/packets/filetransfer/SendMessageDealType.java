/*
 * Completion action carrying a Message; as a chat action, its session id is the id of the
 * message's recipient. encode and decode follow the same pattern as the command action but through
 * the MESSAGE codec: body plus extensions go into one length-prefixed block, and extensions are
 * read back only if bytes remain.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.packets.Message;

public class SendMessageDealType implements FileTransferCompleteChatDealType {
	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	@Override
	public int getType() {
		return TYPE_SEND_MESSAGE;
	}

	/**
	 * Needs a message with a recipient; on a factory-built instance before decode, message is null
	 * and this call throws NullPointerException.
	 */
	@Override
	public String getSessionId() {
		return message.getTo().getId();
	}

	@Override
	public void encode(PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
		PacketCodec<Message> codec=connectionContext.getPacketCodec(PacketTypes.MESSAGE);
		PacketBuffer messageBuffer=new PacketBuffer();
		codec.encode(message, messageBuffer, connectionContext);
		message.getExtensions().encode(messageBuffer, connectionContext);
		buffer.writePrefixedBytes(messageBuffer.toByteArray());
	}

	@Override
	public void decode(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
		PacketCodec<Message> codec=connectionContext.getPacketCodec(PacketTypes.MESSAGE);
		PacketBuffer bodyBuffer=new PacketBuffer(buffer.getPrefixedBytes());
		Message msg=codec.decode(bodyBuffer, connectionContext);
		if(bodyBuffer.hasRemaining()) {
			msg.getExtensions().decode(bodyBuffer, connectionContext);
		}
		// Set only after the message and any extensions have decoded.
		message=msg;
	}

}
