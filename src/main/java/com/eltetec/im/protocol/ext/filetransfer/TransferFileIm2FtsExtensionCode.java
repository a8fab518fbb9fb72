/*
 * Converts TransferFileIm2FtsExtension packets to and from the wire as a boolean SSL flag followed
 * by a one-byte connection type. The connection context is passed in but not used by either
 * method.
 */
package com.eltetec.im.protocol.ext.filetransfer;

import com.eltetec.im.protocol.base.EmbedPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

public class TransferFileIm2FtsExtensionCode
        extends EmbedPacketCodec<TransferFileIm2FtsExtension>
{

    @Override
    public void encode(TransferFileIm2FtsExtension packet, PacketWriterBuffer buffer,
                       ImConnectionContext connectionContext)
    {
        buffer.writeBool(packet.isSsl());
        buffer.writeByte(packet.getConnectionType());
    }

    @Override
    public TransferFileIm2FtsExtension decode(PacketReaderBuffer buffer,
                                              ImConnectionContext connectionContext)
    {
        // Only the two encoded fields are restored, so relativeStorePath stays null on a decoded
        // packet.
        TransferFileIm2FtsExtension packet = new TransferFileIm2FtsExtension();
        packet.setSsl(buffer.getBool());
        packet.setConnectionType(buffer.getByte());
        return packet;
    }
}
