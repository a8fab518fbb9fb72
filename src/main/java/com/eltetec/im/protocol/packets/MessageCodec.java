/*
 * Encodes and decodes the Message fields that follow the peer part handled by PeerPacketCodec.
 * encodeRest and decodeRest must keep the same field order: packed type byte, arrival time,
 * attributes, then body.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.PeerPacketCodec;
import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class MessageCodec extends PeerPacketCodec<Message> {

	@Override
	protected void encodeRest(Message packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		int p = packet.getMessageType();
		// Business type sits above the 3 type bits. For example, type 1 with business 2 gives 1 |
		// 16 = 17. Decoding 17 gives 17 & 7 = 1 and 17 >> 3 = 2.
		p = p | (packet.getBusinessType() << 3);
		bodyBuffer.writeByte(p);
		bodyBuffer.writeLong(packet.getArrivedTime());
		packet.getAttributes().encode(bodyBuffer);
		bodyBuffer.writeString(packet.getMessageBody());
	}

	@Override
	protected Message decodeRest(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		Message packet = new Message();
		// Reverses the packing in encodeRest, so any change to the bit layout must be made on both
		// sides.
		int p = bodyBuffer.getByte();
		packet.setMessageType(p & 7); //&7代表最后3位都是1
		packet.setBusinessType(p >> 3);
		packet.setArrivedTime(bodyBuffer.getLong());
		packet.getAttributes().decode(bodyBuffer);
		packet.setMessageBody(bodyBuffer.getString());
		return packet;
	}

}
