/*
 * Writes and reads the header shared by peer packets and leaves the body to subclasses. The header
 * is the packet UUID, then for the sender and then the receiver a component id, a peer id, a flag
 * byte and, when the flag is set, a session UUID. Both methods are final, so encode and decode
 * keep the same field order, and encodeRest and decodeRest only handle what follows the header.
 */
package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

import java.util.UUID;

public abstract class PeerPacketCodec<T extends PeerPacket> implements PacketCodec<T> {

    public PeerPacketCodec() {
    }

    @Override
    public final void encode(T packet, PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
        //编码ID
        buffer.writeUUID(packet.getId());
        //编码发送端
        buffer.writeString(packet.getFrom().getComponentId());
        buffer.writeString(packet.getFrom().getId());
        // Flag 0 means no session UUID follows, so the reader knows whether 16 more bytes come
        // next.
        if (packet.getFrom().getSessionId() != null) {
            buffer.writeByte(1);
            buffer.writeUUID(packet.getFrom().getSessionId());
        } else {
            buffer.writeByte(0);
        }
        //编码接收端
        buffer.writeString(packet.getTo().getComponentId());
        buffer.writeString(packet.getTo().getId());
        if (packet.getTo().getSessionId() != null) {
            buffer.writeByte(1);
            buffer.writeUUID(packet.getTo().getSessionId());
        } else {
            buffer.writeByte(0);
        }
        encodeRest(packet, buffer, connectionContext);
    }

    @Override
    public final T decode(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
        //解码ID
        UUID id = buffer.getUUID();
        //解码发送端
        String fromComponentId = buffer.getString();
        String fromId = buffer.getString();

        // Arguments go as id then component id, the reverse of their order on the wire.
        PeerId fromPeerId = new PeerId(fromId, fromComponentId);
        // Any nonzero flag counts as set, since getByte returns 0 to 255.
        if (buffer.getByte() > 0) {
            fromPeerId.setSessionId(buffer.getUUID());
        }
        //解码接收端
        String toComponentId = buffer.getString();
        String toId = buffer.getString();
        PeerId toPeerId = new PeerId(toId, toComponentId);
        if (buffer.getByte() > 0) {
            toPeerId.setSessionId(buffer.getUUID());
        }
        //解码出结果
        T packet = decodeRest(buffer, connectionContext);

        packet.setId(id);
        packet.setFrom(fromPeerId);
        packet.setTo(toPeerId);

        return packet;
    }

    protected abstract T decodeRest(PacketReaderBuffer buffer, ImConnectionContext connectionContext);

    protected abstract void encodeRest(T t, PacketWriterBuffer buffer, ImConnectionContext connectionContext);
}
