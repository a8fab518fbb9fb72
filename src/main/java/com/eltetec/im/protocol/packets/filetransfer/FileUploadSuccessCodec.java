/*
 * Encodes the file id string, then a one-byte type for the embedded packet and, when that byte is
 * non-zero, the inner packet plus its extensions packed into one length-prefixed block. decode
 * reverses this, using the type byte to look up the inner packet's codec in the connection
 * context.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.PeerPacket;
import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class FileUploadSuccessCodec implements PacketCodec<FileUploadSuccess> {

	@Override
	public void encode(FileUploadSuccess packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		bodyBuffer.writeString(packet.getFileId());
		// A type byte of 0 means there is no inner packet, so no packet type may be written as 0
		// here.
		if(packet.getPacket()==null) {
			bodyBuffer.writeByte(0);
		}else {
			// writeByte keeps only the low eight bits of the packet type.
			bodyBuffer.writeByte(connectionContext.getPacketType(packet.getPacket().getClass()));
			PacketCodec packetCodec=connectionContext.getPacketCodec(packet.getPacket().getClass());
			PacketBuffer packetBuffer=new PacketBuffer();
			packetCodec.encode(packet.getPacket(), packetBuffer, connectionContext);
			// Extensions follow the body inside the same block, which is why decode reads them
			// only if bytes remain.
			packet.getPacket().getExtensions().encode(packetBuffer, connectionContext);
			bodyBuffer.writePrefixedBytes(packetBuffer.toByteArray());
		}
	}

	@Override
	public FileUploadSuccess decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		FileUploadSuccess packet=new FileUploadSuccess();
		packet.setFileId(bodyBuffer.getString());
		int packetType=bodyBuffer.getByte();
		if(packetType!=0) {
			PacketCodec<PeerPacket> packetCodec=connectionContext.getPacketCodec(packetType);
			PacketBuffer packetBuffer=new PacketBuffer(bodyBuffer.getPrefixedBytes());
			PeerPacket innerPacket=packetCodec.decode(packetBuffer, connectionContext);
			// A block holding only the packet body decodes without extensions.
			if(packetBuffer.hasRemaining()) {
				innerPacket.getExtensions().decode(packetBuffer, connectionContext);
			}
			packet.setPacket(innerPacket);
		}
		return packet;
	}

}
