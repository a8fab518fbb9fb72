/*
 * Reads and writes an AuthenticateFailed body: one reason byte, then user id and user name strings
 * only when the reason equals the not-activated code.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class AuthenticateFailedCodec implements PacketCodec<AuthenticateFailed> {

    @Override
    public AuthenticateFailed decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        AuthenticateFailed packet = new AuthenticateFailed();
        packet.setReason(bodyBuffer.getByte());
        // The strings exist on the wire only for code 4, and any other reason ends the body after
        // one byte, so decode and encode must test the same condition or later reads fall out of
        // step.
        if (packet.getReason() == AuthenticateFailed.ErrorType.REASON_ACCOUNT_NOT_ACTIVATE.getErrorCode()) {
            packet.setUserId(bodyBuffer.getString());
            packet.setUserName(bodyBuffer.getString());
        }
        return packet;
    }

    @Override
    public void encode(AuthenticateFailed packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeByte(packet.getReason());
        if (packet.getReason() == AuthenticateFailed.ErrorType.REASON_ACCOUNT_NOT_ACTIVATE.getErrorCode()) {
            bodyBuffer.writeString(packet.getUserId());
            bodyBuffer.writeString(packet.getUserName());
        }

    }

}
