/*
 * Writes a NegotiateDownloadFile as string, UUID, byte, UUID and long, always in that order.
 * decode reads the same sequence with no optional parts, so both methods must change together.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class NegotiateDownloadFileCodec implements PacketCodec<NegotiateDownloadFile> {

    @Override
    public NegotiateDownloadFile decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        NegotiateDownloadFile p = new NegotiateDownloadFile();
        p.setFromImInstanceId(bodyBuffer.getString());
        p.setDownloadTokenId(bodyBuffer.getUUID());
        // Only one byte of transType is carried, which limits the range of channel modes that can
        // be sent.
        p.setTransType(bodyBuffer.getByte());
        p.setFileId(bodyBuffer.getUUID());
        p.setStartOffset(bodyBuffer.getLong());
        return p;
    }

    @Override
    public void encode(NegotiateDownloadFile packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        // Writes fields in exactly the order decode reads them; reordering either side shifts
        // every later field.
        bodyBuffer.writeString(packet.getFromImInstanceId());
        bodyBuffer.writeUUID(packet.getDownloadTokenId());
        bodyBuffer.writeByte(packet.getTransType());
        bodyBuffer.writeUUID(packet.getFileId());
        bodyBuffer.writeLong(packet.getStartOffset());
    }

}
