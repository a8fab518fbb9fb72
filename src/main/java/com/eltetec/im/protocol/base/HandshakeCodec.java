/*
 * Encodes and decodes the Handshake body, which is a 16-bit version followed by a single
 * connection-type byte.
 */
package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

public class HandshakeCodec implements PacketCodec<Handshake> {
	@Override
	public Handshake decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		Handshake packet = new Handshake();
		// Reads the version before the connection type, the same order in which encode writes
		// them; swapping the reads would misparse the body.
		packet.setVersion(bodyBuffer.getShort());
		packet.setConnectionType(bodyBuffer.getByte());
		return packet;
	}

	@Override
	public void encode(Handshake packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		bodyBuffer.writeShort(packet.getVersion());
		bodyBuffer.writeByte(packet.getConnectionType());
	}
}
