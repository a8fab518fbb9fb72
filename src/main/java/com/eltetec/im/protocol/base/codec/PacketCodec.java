/*
 * Converts a packet of type P to and from buffer bytes; both directions also receive the
 * connection context.
 */
package com.eltetec.im.protocol.base.codec;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

/**
 * 编解码器
 * 
 */
public interface PacketCodec<P> {
	
	public void encode(P packet, PacketWriterBuffer pb, ImConnectionContext context);
	
	public P decode(PacketReaderBuffer pb, ImConnectionContext context);
}
