/*
 * Serialises the Command-specific part of a peer packet: the type as a byte, the command id as a
 * short, the result-handling flag, then the attribute store. decodeRest reads the same four items
 * in the same order, so the two methods must change together.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.PeerPacketCodec;
import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class CommandCodec extends PeerPacketCodec<Command> {

    @Override
    protected void encodeRest(Command packet, PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
        buffer.writeByte(packet.getCommandType());
        buffer.writeShort(packet.getCommandId());
        buffer.writeBool(packet.isNeedHandingResult());
        packet.getAttributes().encode(buffer);
    }

    @Override
    protected Command decodeRest(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
        Command ret = new Command();
        ret.setCommandType(buffer.getByte());
        ret.setCommandId(buffer.getShort());
        ret.setNeedHandingResult(buffer.getBool());
        ret.getAttributes().decode(buffer);
        return ret;
    }
}
