/*
 * Encodes a ComponentConnectResult body as the component id string followed by the result code
 * byte. decode reads them in that same order into a new packet.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class ComponentConnectResultCodec implements PacketCodec<ComponentConnectResult> {

    @Override
    public ComponentConnectResult decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        ComponentConnectResult ret = new ComponentConnectResult();
        ret.setComponentId(bodyBuffer.getString());
        ret.setResult(bodyBuffer.getByte());
        return ret;
    }

    @Override
    public void encode(ComponentConnectResult packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeString(packet.getComponentId());
        // Result codes 0 to 3 all fit in this one byte.
        bodyBuffer.writeByte(packet.getResult());
    }
}
