/*
 * Maps packet and embedded-packet classes to their numeric type ids and typed codecs. It also maps
 * numeric type ids back to raw codecs, for use when only the id read from the wire is known.
 */
package com.eltetec.im.protocol.base.context;

import com.eltetec.im.protocol.base.EmbedPacket;
import com.eltetec.im.protocol.base.EmbedPacketCodec;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.exception.UnknownPacketException;

public interface PacketMgrContext {
	public int getPacketType(Class<?> packetClass);

	public int getEmbedPacketType(Class<?> embedPacketClass);

	public <P extends EmbedPacket> EmbedPacketCodec<P> getEmbedPacketCodec(Class<P> embedPacketClass);

	public <P extends Packet> PacketCodec<P> getPacketCodec(Class<P> packetClass);

	/**
	 * The id lookups declare UnknownPacketException, whose message carries the unmatched type id.
	 */
	public PacketCodec getPacketCodec(int packetType) throws UnknownPacketException;

	public EmbedPacketCodec getEmbedPacketCodec(int embedPacketType) throws UnknownPacketException;
}
