/*
 * Converts NegotiateUploadFile to and from a packet body in one fixed field order. The completion
 * deal type is written as a type byte followed by its own encoding. On decode,
 * FileTransferTypeFactory builds the matching instance from that byte, and the instance then reads
 * its payload from the same buffer. An unknown type aborts decoding with
 * UnknownFileTransferTypeException. After bizType, decode passes any remaining bytes to the
 * packet's extensions.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.exception.UnknownFileTransferTypeException;
import com.eltetec.im.protocol.packets.filetransfer.FileTransferCompleteDealType;
import com.eltetec.im.protocol.packets.filetransfer.FileTransferTypeFactory;

@ImPacketCodec
public class NegotiateUploadFileCodec implements PacketCodec<NegotiateUploadFile> {

	@Override
	public void encode(NegotiateUploadFile packet, PacketWriterBuffer buffer,
			ImConnectionContext connectionContext) {
		buffer.writeString(packet.getToImInstanceId());
		buffer.writeUUID(packet.getFileId());
		buffer.writeString(packet.getFileName());
		buffer.writeLong(packet.getFileSize());
		buffer.writeString(packet.getMimeType());
		buffer.writePrefixedBytes(packet.getHash());
		buffer.writePrefixedBytes(packet.getSliceHash());
		buffer.writeBool(packet.isRelayTransfer());
		// The type byte comes before the payload so decode can pick the concrete class before
		// reading its fields.
		buffer.writeByte(packet.getFileSuccessDealType().getType());
		packet.getFileSuccessDealType().encode(buffer, connectionContext);
		buffer.writeString(packet.getUserId());
		// fileServerType and transType each take one byte.
		buffer.writeByte(packet.getFileServerType());
		buffer.writeByte(packet.getTransType());
		buffer.writeString(packet.getOrgId());
		buffer.writeString(packet.getPluginId());
		
		buffer.writeString(packet.getFlowType());
		buffer.writeString(packet.getBizType());
		
		// The encoder writes the extensions after the body. Decode treats them as optional only
		// because they sit at the end, so no field may be added after them.
	}

	@Override
	public NegotiateUploadFile decode(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
		// Fields are read in exactly the order encode writes them, because nothing on the wire
		// marks field boundaries.
		NegotiateUploadFile packet = new NegotiateUploadFile();
		packet.setToImInstanceId(buffer.getString());
		packet.setFileId(buffer.getUUID());
		packet.setFileName(buffer.getString());
		packet.setFileSize(buffer.getLong());
		packet.setMimeType(buffer.getString());
		packet.setHash(buffer.getPrefixedBytes());
		packet.setSliceHash(buffer.getPrefixedBytes());
		packet.setRelayTransfer(buffer.getBool());
		int type = buffer.getByte();
		FileTransferCompleteDealType t = FileTransferTypeFactory.createFileTransferType(type);
		// Without a known type, the length of the deal-type payload is unknown and later fields
		// cannot be located, so decoding fails here.
		if (t == null) {
			throw new UnknownFileTransferTypeException(type);
		}
		// Advances the buffer past the deal-type payload, so userId is read from the right
		// position.
		t.decode(buffer, connectionContext);
		packet.setFileSuccessDealType(t);
		packet.setUserId(buffer.getString());
		packet.setFileServerType(buffer.getByte());
		packet.setTransType(buffer.getByte());
		packet.setOrgId(buffer.getString());
		packet.setPluginId(buffer.getString());
		packet.setFlowType(buffer.getString());
		packet.setBizType(buffer.getString());
		
		// extensions are optional at the end of the body
		if(buffer.hasRemaining()) {
			// A body that ends at bizType skips this call and leaves the extensions as Packet
			// supplies them.
			packet.getExtensions().decode(buffer, connectionContext);
		}
		
		return packet;
	}

}
