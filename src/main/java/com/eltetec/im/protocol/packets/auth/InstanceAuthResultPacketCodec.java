/*
 * Encodes and decodes the auth result body, whose layout depends on the result code, so the reader
 * must take the same branch as the writer.
 */
package com.eltetec.im.protocol.packets.auth;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class InstanceAuthResultPacketCodec implements PacketCodec<InstanceAuthResultPacket> {

    @Override
    public void encode(InstanceAuthResultPacket packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeString(packet.getKey());
        // The result code travels as one byte, so only codes that fit in a byte survive, and all
        // RET_ constants (0 to 4) do.
        bodyBuffer.writeByte(packet.getResultCode());
        // Only RET_SUCCESS (0) appends the five instance fields; for example, code 2 gives a body
        // of just the key plus one byte.
        if(packet.getResultCode() == InstanceAuthResultPacket.RET_SUCCESS){
            bodyBuffer.writeString(packet.getInstanceGxid());
            bodyBuffer.writeString(packet.getPlatformId());
            bodyBuffer.writeString(packet.getInstanceId());
            bodyBuffer.writeString(packet.getInstanceName());
            bodyBuffer.writeByte(packet.getType());
        }
    }

    @Override
    public InstanceAuthResultPacket decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {

        InstanceAuthResultPacket packet = new InstanceAuthResultPacket();
        packet.setKey(bodyBuffer.getString());
        packet.setResultCode(bodyBuffer.getByte());
        // Branches on the code just read, so on failure the instance strings stay null and type
        // stays 0.
        if(packet.getResultCode() == InstanceAuthResultPacket.RET_SUCCESS){
            packet.setInstanceGxid(bodyBuffer.getString());
            packet.setPlatformId(bodyBuffer.getString());
            packet.setInstanceId(bodyBuffer.getString());
            packet.setInstanceName(bodyBuffer.getString());
            // type is read as one byte, matching encode's writeByte.
            packet.setType(bodyBuffer.getByte());
        }

        return packet;
    }

}
