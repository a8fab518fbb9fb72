/*
 * Frames outgoing packets in the same layout the decoder reads, which is a type byte, a varint
 * body length, and a body made of the codec's output followed by the packet's extension fields.
 * Heartbeat packets skip the context lookup and go out as a single type byte.
 */
package com.eltetec.im.protocol.v2;

import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.net.core.ProtocolEncoder;
import com.eltetec.im.net.core.ProtocolEncoderOutput;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.Ping;
import com.eltetec.im.protocol.base.PingResponse;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

/**
 * 协议编码：
 * <pre>
 *     *     | 包类型  |            包体长度                                 | 包体            |
 *     * 1byte +  1byte ~ 5byte                         +      unknown
 * </pre>
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class VersionPacketEncoder implements ProtocolEncoder {

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
        Packet packet = (Packet) message;

        // The decoder returns right after a heartbeat type byte, so no length or body may follow
        // it here.
        if(packet instanceof Ping){
            out.write(new byte[]{PacketTypes.PING});
            out.flush();
            return;
        } else if(packet instanceof PingResponse){
            out.write(new byte[]{PacketTypes.PING_RESPONSE});
            out.flush();
            return;
        }

        ImConnectionContext imConnectionContext = ImConnectionContextManager.getImConnectionContext();
        int packetTypeCode = imConnectionContext.getPacketType(packet.getClass());
        PacketCodec packetCodec = imConnectionContext.getPacketCodec(packetTypeCode);

        //编码包体
        PacketBuffer bodyBuffer = new PacketBuffer();
        packetCodec.encode(packet, bodyBuffer, imConnectionContext);
        //编码扩展字段
        packet.getExtensions().encode(bodyBuffer, imConnectionContext);

        // 包类型，使用1个字节存储
        PacketBuffer packetBuffer = new PacketBuffer();
        // The decoder reads exactly one byte for the type, so the type code must fit in that byte.
        packetBuffer.writeByte(packetTypeCode);
        byte[] byteArray = bodyBuffer.toByteArray();
        //包体长度
        packetBuffer.writeVarint(byteArray.length);
        //包体
        packetBuffer.write(byteArray);
        out.write(packetBuffer.toByteArray());
        out.flush();
    }
}
