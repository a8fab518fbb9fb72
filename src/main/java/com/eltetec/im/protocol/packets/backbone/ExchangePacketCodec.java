/*
 * Serializes an ExchangePacket as two node ids, a version byte, the inner packet's type byte, and
 * a length-prefixed block that holds the inner body followed by its extensions. The inner codec is
 * looked up in the connection context by type on decode and by class on encode, so any registered
 * packet can be nested.
 */
package com.eltetec.im.protocol.packets.backbone;

import com.eltetec.im.protocol.base.ExchangeNodeId;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.base.exception.CodecException;

@ImPacketCodec
public class ExchangePacketCodec implements PacketCodec<ExchangePacket> {
    @Override
    public ExchangePacket decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        ExchangePacket exchangePacket = new ExchangePacket();
        exchangePacket.setFromNodeId(ExchangeNodeId.decode(bodyBuffer));
        exchangePacket.setToNodeId(ExchangeNodeId.decode(bodyBuffer));
        exchangePacket.setIncomingProtocolVersion(bodyBuffer.getByte());
        // The type byte selects the inner codec, so encode must write it just before the prefixed
        // bytes.
        int packetType = bodyBuffer.getByte();
        PacketCodec<Packet> codec = connectionContext.getPacketCodec(packetType);
        // Copying the block into its own buffer keeps the nested decode within the block's bytes.
        byte[] bytes = bodyBuffer.getPrefixedBytes();
        PacketBuffer packetBuffer = new PacketBuffer(bytes);
        Packet packet = codec.decode(packetBuffer, connectionContext);
        // Bytes left after the body go to the extensions, and anything still left after that
        // raises CodecException.
        if (packetBuffer.hasRemaining()) {
            packet.getExtensions().decode(packetBuffer, connectionContext);
        }
        if (packetBuffer.hasRemaining()) {
            throw new CodecException("Bad packets");
        }
        exchangePacket.setPacket(packet);
        return exchangePacket;
    }

    @Override
    public void encode(ExchangePacket exchangePacket, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        exchangePacket.getFromNodeId().encode(bodyBuffer);
        exchangePacket.getToNodeId().encode(bodyBuffer);
        bodyBuffer.writeByte(exchangePacket.getIncomingProtocolVersion());
        Packet packet = exchangePacket.getPacket();
        if (packet == null) {
            throw new CodecException("unable null packets");
        }
        PacketCodec codec = connectionContext.getPacketCodec(packet.getClass());
        PacketBuffer buffer = new PacketBuffer();
        codec.encode(packet, buffer, connectionContext);
        // Extensions follow the body inside the same block, matching the decode order.
        packet.getExtensions().encode(buffer, connectionContext);
        bodyBuffer.writeByte(connectionContext.getPacketType(packet.getClass()));
        // The length is the scratch buffer's remaining bytes, so a 5-byte body plus extensions
        // gets length 5.
        bodyBuffer.writeVarint(buffer.remaining());
        bodyBuffer.write(buffer.toByteArray());
    }
}
