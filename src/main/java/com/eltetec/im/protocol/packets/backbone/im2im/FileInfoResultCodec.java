/*
 * Reads and writes the body of a FileInfoResultPacket: a UUID file id, a one-byte presence flag
 * and, only when the flag is set, the file name, size, MIME type and length-prefixed hash. decode
 * and encode walk the fields in the same order, so a change to one must be mirrored in the other
 * or every later field is misread.
 */
package com.eltetec.im.protocol.packets.backbone.im2im;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

public class FileInfoResultCodec implements PacketCodec<FileInfoResultPacket> {

	@Override
	public FileInfoResultPacket decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		FileInfoResultPacket packet=new FileInfoResultPacket();
		
		packet.setFileId(bodyBuffer.getUUID());
		// Any non-zero byte counts as present, while encode only ever writes 1 or 0.
		packet.setHasFile(bodyBuffer.getByte() != 0);
		
		// When the flag is 0 the body ends here and the detail fields keep their defaults.
		if(packet.isHasFile()) {
			packet.setFileName(bodyBuffer.getString());
			packet.setFileSize(bodyBuffer.getLong());
			packet.setMimeType(bodyBuffer.getString());
			packet.setHash(bodyBuffer.getPrefixedBytes());
		}
		
		return packet;
	}

	@Override
	public void encode(FileInfoResultPacket packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		bodyBuffer.writeUUID(packet.getFileId());
		bodyBuffer.writeByte(packet.isHasFile() ? 1 : 0);
		if(packet.isHasFile()) {
			bodyBuffer.writeString(packet.getFileName());
			bodyBuffer.writeLong(packet.getFileSize());
			bodyBuffer.writeString(packet.getMimeType());
			bodyBuffer.writePrefixedBytes(packet.getHash());
		}
	}
}
