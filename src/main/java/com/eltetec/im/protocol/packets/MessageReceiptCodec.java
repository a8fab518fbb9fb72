/*
 * Reads and writes a MessageReceipt as a UUID, then one byte holding the failure flag in bit 7 and
 * the way in bits 0..6, then a long receive time only when way is WAY_CLIENT_TO_CLIENT.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class MessageReceiptCodec implements PacketCodec<MessageReceipt> {

	@Override
	public MessageReceipt decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		MessageReceipt p = new MessageReceipt();
		p.setMessageId(bodyBuffer.getUUID());
		int v = bodyBuffer.getByte();
		// Example: 0x82 decodes as failed with way 2. The masks give the same result whether
		// getByte returns the byte signed or unsigned.
		p.setStatus(((v & 0x80) > 0) ? MessageReceipt.STATUS_FAILED : MessageReceipt.STATUS_SUCCESS);
		p.setWay(v & 0x7f);
		// This condition must match the one in encode; otherwise the reader would be off by 8
		// bytes.
		if (p.getWay() == MessageReceipt.WAY_CLIENT_TO_CLIENT) {
			p.setReceivedTime(bodyBuffer.getLong());
		}
		return p;
	}

	@Override
	public void encode(MessageReceipt packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		bodyBuffer.writeUUID(packet.getMessageId());
		// Example: a failed receipt with way 2 writes 0x80 + 2 = 0x82.
		bodyBuffer.writeByte(((packet.getStatus() > 0 ? 0x80 : 0) + packet.getWay()));
		if (packet.getWay() == MessageReceipt.WAY_CLIENT_TO_CLIENT) {
			bodyBuffer.writeLong(packet.getReceivedTime());
		}
	}

}
