/*
 * Encodes a ComponentConnect body as one string, the component id, and decodes it into a new
 * packet; this type has no other fields on the wire.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class ComponentConnectCodec implements PacketCodec<ComponentConnect> {

    @Override
    public ComponentConnect decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        ComponentConnect ret = new ComponentConnect();
        ret.setComponentId(bodyBuffer.getString());
        return ret;
    }

    @Override
    public void encode(ComponentConnect packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeString(packet.getComponentId());
    }
}
