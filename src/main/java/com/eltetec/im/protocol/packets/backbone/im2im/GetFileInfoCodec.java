/*
 * Serialises a GetFileInfoPacket body, which is exactly one UUID file id.
 */
package com.eltetec.im.protocol.packets.backbone.im2im;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

public class GetFileInfoCodec implements PacketCodec<GetFileInfoPacket> {

	@Override
	public GetFileInfoPacket decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		GetFileInfoPacket packet=new GetFileInfoPacket();
		// decode builds a fresh packet and reads just this UUID, matching the single field that
		// encode writes, so nothing else may be added on one side alone.
		packet.setFileId(bodyBuffer.getUUID());
		return packet;
	}

	@Override
	public void encode(GetFileInfoPacket packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		bodyBuffer.writeUUID(packet.getFileId());
	}
}
