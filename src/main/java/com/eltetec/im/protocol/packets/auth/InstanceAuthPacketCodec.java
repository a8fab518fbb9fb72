/*
 * Serializes InstanceAuthPacket bodies in a fixed field order, and decode reads the fields back in
 * that same order.
 */
package com.eltetec.im.protocol.packets.auth;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class InstanceAuthPacketCodec implements PacketCodec<InstanceAuthPacket> {

    @Override
    public void encode(InstanceAuthPacket packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        // Order is key, direct flag, instance id, platform id, type, and decode reads in exactly
        // this order, so a change here must be matched there or every later field is misread.
        bodyBuffer.writeString(packet.getKey());
        bodyBuffer.writeBool(packet.isDirectAuth());
        bodyBuffer.writeString(packet.getInstanceId());
        bodyBuffer.writeString(packet.getPlatformId());
        // instanceType goes out through the short writer and comes back through getShort, so it
        // returns unchanged only while it fits in a short, e.g. 3 comes back as 3.
        bodyBuffer.writeShort(packet.getInstanceType());
    }

    @Override
    public InstanceAuthPacket decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        InstanceAuthPacket instanceAuthPacket = new InstanceAuthPacket();
        instanceAuthPacket.setKey(bodyBuffer.getString());
        instanceAuthPacket.setDirectAuth(bodyBuffer.getBool());
        instanceAuthPacket.setInstanceId(bodyBuffer.getString());
        instanceAuthPacket.setPlatformId(bodyBuffer.getString());
        instanceAuthPacket.setInstanceType(bodyBuffer.getShort());

        return instanceAuthPacket;
    }
}
