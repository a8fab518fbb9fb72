/*
 * Encodes a GetOfflineMessage body as a single byte holding its immediate-fetch flag.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class SetMessageReceiverReadyCodec implements PacketCodec<GetOfflineMessage> {

	@Override
	public GetOfflineMessage decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		GetOfflineMessage packet = new GetOfflineMessage();
		// Any positive byte decodes as true, while encode only ever writes 1 or 0.
		packet.setFetchOfflineMessageImmediately((bodyBuffer.getByte() > 0));
		return packet;
	}

	@Override
	public void encode(GetOfflineMessage packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		bodyBuffer.writeByte(packet.isFetchOfflineMessageImmediately() ? 1 : 0);
	}

}
