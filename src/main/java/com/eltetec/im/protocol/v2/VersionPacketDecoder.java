/*
 * Splits an incoming byte stream into packets framed as a one-byte type, a varint body length of
 * one to five bytes, and the body, resuming across partial reads through a State object kept on
 * the session. Each decode call continues from the step where the previous call stopped, returns
 * false when the buffer runs out, and returns true once it has consumed a heartbeat byte or a
 * whole packet. A handshake packet picks the ImConnectionContext for its protocol version and
 * stores it on the session, and every later packet is decoded with the codec that context maps to
 * its type.
 */
package com.eltetec.im.protocol.v2;

import com.eltetec.im.net.core.IoBuffer;
import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.net.core.ProtocolDecoder;
import com.eltetec.im.net.core.ProtocolDecoderOutput;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.PingResponse;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.base.exception.CodecException;
import com.eltetec.im.protocol.base.exception.UnsupportedProtocolVersionException;

/**
 * 协议编码：
 * <pre>
 *     *     | 包类型  |            包体长度                                 | 包体            |
 *     * 1byte +  1byte ~ 5byte                         +      unknown
 * </pre>
 *
 */
public class VersionPacketDecoder implements ProtocolDecoder {

    /**
     * 连接上下文中的协议版本KEY
     */
    public static final String PROTOCOL_VERSION_KEY = "PROTOCOL_VERSION";

    /**
     * IoSession的状态的KEY
     */
    private static final String STATE_KEY = "S_KEY";


    @Override
    public boolean decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
        // The State lives on the session between calls, so bytes already consumed for the type or
        // length are not read again when more data arrives.
        State state = (State) session.getAttribute(STATE_KEY);
        if (state == null) {
            state = new State();
            session.setAttribute(STATE_KEY, state);
        }

        // A case that finishes its step falls through to the next one, so a buffer holding a whole
        // packet is decoded in a single call.
        switch (state.step) {
            case State.STEP_PACKET_TYPE: {
                // 读一个byte的PacketType,若不足一个byte就直接return等待后续数据
                if (in.remaining() < 1) {
                    return false;
                }
                int type = in.getByte();
                // A heartbeat is a lone type byte with no length or body, and the step stays at
                // the type, so the next call starts a fresh packet.
                if (type == PacketTypes.PING) {
                    System.out.println("收到心跳包，发送心跳回包");
                    session.write(PingResponse.INSTANCE);
                    return true;
                } else if(type == PacketTypes.PING_RESPONSE){
                    // 忽略心跳回包
                    return true;
                }
                state.toBodyLengthStep(type);
            }
            case State.STEP_BODY_LENGTH: {
                // 循环读bodyLength字段,若不足一个byte就直接return等待后续数据
                while (true) {
                    if (in.remaining() < 1) {
                        return false;
                    }
                    byte b = (byte) in.getByte();
                    // At most five length bytes are accepted, and a sixth byte is reached only
                    // when all five had the continuation bit set, which fails the stream.
                    if (state.bodyLengthBytesNum >= state.bodyLengthBytes.length) {
                        throw new CodecException("Bad body length");
                    }
                    state.bodyLengthBytes[state.bodyLengthBytesNum++] = b;
                    // The high bit marks a continuation byte, so for the bytes 0xAC 0x02 the loop
                    // stores 0xAC and keeps reading, then stores 0x02 and decodes a two-byte
                    // length.
                    if ((b & 0b10000000) == 0) {
                        int bodyLength = PacketBuffer.varintBytes2int(state.bodyLengthBytes);
                        if (bodyLength < 0) {
                            throw new CodecException("Bad body length");
                        }
                        state.toBodyStep(bodyLength);
                        break;
                    }
                }
            }
            case State.STEP_BODY: {
                // 等待后续数据到达足够的数据量
                if (in.remaining() < state.bodyLength) {
                    return false;
                }

                byte[] buffer = new byte[state.bodyLength];
                in.getBytes(buffer);
                ImConnectionContext imConnectionContext;
                // 握手包携带协议版本号
                if (state.packetType == PacketTypes.HANDSHAKE) {
                    PacketBuffer packetBuffer = new PacketBuffer(buffer);
                    int versionCode = packetBuffer.getShort();
                    imConnectionContext = ImConnectionContextManager.getImConnectionContext(versionCode);
                    if (imConnectionContext == null) {
                        throw new UnsupportedProtocolVersionException(versionCode);
                    }
                    session.setAttribute(PROTOCOL_VERSION_KEY, imConnectionContext);
                }
                // The context is read back from the session, so every packet, the handshake
                // included, uses the context of the last accepted handshake, and any packet that
                // arrives before a handshake is rejected.
                imConnectionContext = (ImConnectionContext) session.getAttribute(PROTOCOL_VERSION_KEY);
                if (imConnectionContext == null) {
                    throw new CodecException("handshake first");
                }

                PacketCodec<Packet> packetCodec = imConnectionContext.getPacketCodec(state.packetType);
                if (packetCodec == null) {
                    throw new CodecException("Unknown packet type = " + state.packetType);
                }
                PacketBuffer packetBuffer = new PacketBuffer(buffer);
                Packet packet = packetCodec.decode(packetBuffer, imConnectionContext);
                // Bytes the codec leaves unread are taken as extension fields, and any bytes still
                // left after that mean the body does not match its type.
                if (packetBuffer.hasRemaining()) {
                    packet.getExtensions().decode(packetBuffer, imConnectionContext);
                }
                if (packetBuffer.hasRemaining()) {
                    throw new CodecException("Bad packet");
                }
                out.write(packet);
                // Resetting returns the session to the type step, so the next call reads a new
                // packet.
                state.reset();
                return true;
            }
            default:
                // 未使用的 step
                return false;
        }
    }

    /**
     * Per-session decoding progress, which holds the current step, the type byte read, the length
     * bytes gathered so far and the decoded body length.
     */
    private static class State {

        static final int STEP_PACKET_TYPE = 0;

        static final int STEP_BODY_LENGTH = 1;

        static final int STEP_BODY = 2;

        /**
         * 状态
         */
        private int step = STEP_PACKET_TYPE;

        /**
         * 包类型
         */
        private int packetType = -1;

        /**
         * 包体长度的varint字节
         */
        private byte[] bodyLengthBytes = new byte[5];

        private int bodyLengthBytesNum = 0;

        /**
         * 包体长度
         */
        private int bodyLength = -1;

        /**
         * 重置为初始状态
         */
        void reset() {
            this.step = STEP_PACKET_TYPE;
            this.packetType = -1;
            this.bodyLengthBytesNum = 0;
            this.bodyLength = -1;
        }

        void toBodyLengthStep(int packetType) {
            this.packetType = packetType;
            this.step = STEP_BODY_LENGTH;
        }

        void toBodyStep(int bodyLength) {
            this.bodyLength = bodyLength;
            this.step = STEP_BODY;
        }
    }

}
