/*
 * Serialises the PluginInvocation-specific fields as one invocation-kind byte, one boolean flag
 * and then the attribute set.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.PeerPacketCodec;
import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class PluginInvocationCodec extends PeerPacketCodec<PluginInvocation> {

    @Override
    protected void encodeRest(PluginInvocation packet, PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
        // decodeRest reads these three fields in exactly this order, so any change here must be
        // mirrored there.
        buffer.writeByte(packet.getInvocationType());
        buffer.writeBool(packet.isNeedHandingResult());
        packet.getAttributes().encode(buffer);
    }

    @Override
    protected PluginInvocation decodeRest(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
        PluginInvocation packet = new PluginInvocation();
        packet.setInvocationType(buffer.getByte());
        packet.setNeedHandingResult(buffer.getBool());
        packet.getAttributes().decode(buffer);
        return packet;
    }

}
