/*
 * Converts the authentication packet to and from its body bytes as two strings in a fixed order,
 * access key first.
 */
package com.eltetec.im.protocol.packets.backbone;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class AccessServerAuthenticateCodec implements PacketCodec<AccessServerAuthenticate> {
    @Override
    public AccessServerAuthenticate decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        AccessServerAuthenticate packet = new AccessServerAuthenticate();
        // Decode reads the strings in the same order encode writes them, access key then the
        // second key; changing the order on only one side would swap the two values.
        packet.setAccessKey(bodyBuffer.getString());
        packet.setSecretkey(bodyBuffer.getString());
        return packet;
    }

    @Override
    public void encode(AccessServerAuthenticate packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeString(packet.getAccessKey());
        bodyBuffer.writeString(packet.getSecretkey());
    }
}
