/*
 * Encodes and decodes the authentication result, writing the id string only when the result equals
 * LoginResult.SUCCESS, so the body length depends on the outcome.
 */
package com.eltetec.im.protocol.packets.backbone;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class AccessServerAuthenticateResultCodec implements PacketCodec<AccessServerAuthenticateResult> {
    @Override
    public AccessServerAuthenticateResult decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        AccessServerAuthenticateResult packet = new AccessServerAuthenticateResult();
        // The result travels as one byte, so a result of 0 gives a body of just that byte, and
        // imId stays null after decode.
        packet.setResult(bodyBuffer.getByte());
        if (packet.getResult() == LoginResult.SUCCESS) {
            packet.setImId(bodyBuffer.getString());
        }
        return packet;
    }

    @Override
    public void encode(AccessServerAuthenticateResult packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        // Encode must test the same condition as decode, so both sides agree on whether a string
        // follows.
        bodyBuffer.writeByte(packet.getResult());
        if (packet.getResult() == LoginResult.SUCCESS) {
            bodyBuffer.writeString(packet.getImId());
        }
    }
}
