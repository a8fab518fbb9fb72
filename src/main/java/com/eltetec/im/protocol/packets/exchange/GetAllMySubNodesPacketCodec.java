/*
 * Converts a GetAllMySubNodesPacket to and from its body, which is a single string holding
 * instanceGxid. encode and decode each touch only that one string, so the two stay symmetric as
 * long as both change together.
 */
package com.eltetec.im.protocol.packets.exchange;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class GetAllMySubNodesPacketCodec implements PacketCodec<GetAllMySubNodesPacket>{

	@Override
	public void encode(GetAllMySubNodesPacket packet, PacketWriterBuffer bodyBuffer,
			ImConnectionContext connectionContext) {
		bodyBuffer.writeString(packet.getInstanceGxid());
	}

	@Override
	public GetAllMySubNodesPacket decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		GetAllMySubNodesPacket packet=new GetAllMySubNodesPacket();
		// Only one string is read, so any bytes after it in the body are left unread.
		packet.setInstanceGxid(bodyBuffer.getString());
		return packet;
	}

}
