/*
 * Deprecated codec using the same nested layout as the exchange codec, but addressed by two
 * strings instead of node ids and without a version byte. Decode reads the from id first, then the
 * to id, matching encode.
 */
package com.eltetec.im.protocol.packets.backbone;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.base.exception.CodecException;

/**
 * @deprecated should not use this class
 */
@ImPacketCodec
@Deprecated
public class Im2ImPacketCodec implements PacketCodec<Im2ImPacket> {
    @Override
    public Im2ImPacket decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        Im2ImPacket im2ImPacket = new Im2ImPacket();
        im2ImPacket.setFromImId(bodyBuffer.getString());
        im2ImPacket.setToImId(bodyBuffer.getString());
        // The type byte picks the inner codec from the connection context.
        int packetType = bodyBuffer.getByte();
        PacketCodec<Packet> codec = connectionContext.getPacketCodec(packetType);
        // The inner body and its extensions are read from a separate buffer built from the
        // length-prefixed block.
        byte[] bytes = bodyBuffer.getPrefixedBytes();
        PacketBuffer packetBuffer = new PacketBuffer(bytes);
        Packet packet = codec.decode(packetBuffer, connectionContext);
        if (packetBuffer.hasRemaining()) {
            packet.getExtensions().decode(packetBuffer, connectionContext);
        }
        // Leftover bytes after the extensions mean the block does not match the inner codec, so
        // decoding fails.
        if (packetBuffer.hasRemaining()) {
            throw new CodecException("Bad packets");
        }
        im2ImPacket.setPacket(packet);
        return im2ImPacket;
    }

    @Override
    public void encode(Im2ImPacket im2ImPacket, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeString(im2ImPacket.getFromImId());
        bodyBuffer.writeString(im2ImPacket.getToImId());
        Packet packet = im2ImPacket.getPacket();
        if (packet == null) {
            throw new CodecException("unable null packets");
        }
        PacketCodec codec = connectionContext.getPacketCodec(packet.getClass());
        PacketBuffer buffer = new PacketBuffer();
        codec.encode(packet, buffer, connectionContext);
        packet.getExtensions().encode(buffer, connectionContext);
        // The type and length are written only after the inner body is encoded into a scratch
        // buffer, since the length is that buffer's remaining byte count.
        bodyBuffer.writeByte(connectionContext.getPacketType(packet.getClass()));
        bodyBuffer.writeVarint(buffer.remaining());
        bodyBuffer.write(buffer.toByteArray());
    }
}
