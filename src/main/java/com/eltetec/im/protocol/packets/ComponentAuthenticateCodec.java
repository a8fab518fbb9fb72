/*
 * Reads and writes a ComponentAuthenticate body as two strings, the secret key first and the site
 * second.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
@Deprecated
public class ComponentAuthenticateCodec implements PacketCodec<ComponentAuthenticate> {

    @Override
    public ComponentAuthenticate decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        ComponentAuthenticate ret = new ComponentAuthenticate();
        // The order must match encode: swapping these two calls would put the site into secretKey
        // and the key into site.
        ret.setSecretKey(bodyBuffer.getString());
        ret.setSite(bodyBuffer.getString());
        return ret;
    }

    @Override
    public void encode(ComponentAuthenticate packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeString(packet.getSecretKey());
        bodyBuffer.writeString(packet.getSite());
    }
}
