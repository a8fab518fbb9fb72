/*
 * Lets an object read its own fields from a reader buffer and write them to a writer buffer.
 */
package com.eltetec.im.protocol.base.codec;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;

public interface Codecable {
	public void decode(PacketReaderBuffer packetBuffer);
	public void encode(PacketWriterBuffer packetBuffer);
}
