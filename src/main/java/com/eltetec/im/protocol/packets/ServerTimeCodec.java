/*
 * Encodes a ServerTime body as a single long holding its time value.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class ServerTimeCodec implements PacketCodec<ServerTime> {

    @Override
    public ServerTime decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        ServerTime packet = new ServerTime();
        // The default timestamp set at construction is overwritten here, so the result carries the
        // sender's value.
        packet.setTime(bodyBuffer.getLong());
        return packet;
    }

    @Override
    public void encode(ServerTime packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeLong(packet.getTime());
    }
}
