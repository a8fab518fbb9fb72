/*
 * Converts AuthenticateSuccess to and from a packet body as a fixed positional sequence: token and
 * session UUIDs, user id, platform id and user name strings, server time as a long, mobile, then
 * the company list via CodecableDtoUtils.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.dto.Company;

@ImPacketCodec
public class AuthenticateSuccessCodec implements PacketCodec<AuthenticateSuccess> {

    @Override
    public AuthenticateSuccess decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        AuthenticateSuccess packet = new AuthenticateSuccess();
        packet.setTokenId(bodyBuffer.getUUID());
        packet.setSessionId(bodyBuffer.getUUID());
        packet.setUserId(bodyBuffer.getString());
        packet.setPlatformId(bodyBuffer.getString());
        packet.setUserName(bodyBuffer.getString());
        // Server time is read before mobile, which differs from the field order in
        // AuthenticateSuccess; the writes in encode follow the same order, and swapping either
        // side shifts every later read.
        packet.setServerTime(bodyBuffer.getLong());
        packet.setMobile(bodyBuffer.getString());
        packet.setCompanies(CodecableDtoUtils.decodeList(bodyBuffer, Company.class));
        return packet;
    }

    @Override
    public void encode(AuthenticateSuccess packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeUUID(packet.getTokenId());
        bodyBuffer.writeUUID(packet.getSessionId());
        bodyBuffer.writeString(packet.getUserId());
        bodyBuffer.writeString(packet.getPlatformId());
        bodyBuffer.writeString(packet.getUserName());
        bodyBuffer.writeLong(packet.getServerTime());
        bodyBuffer.writeString(packet.getMobile());
        // Companies come last on both sides, matching decodeList at the end of decode.
        CodecableDtoUtils.encode(bodyBuffer, packet.getCompanies());
    }

}
