/*
 * Converts the authentication request to and from a packet body made of two consecutive strings,
 * with the secret key first and the site second.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class TransferFileAuthenticateCode implements PacketCodec<TransferFileAuthenticate> {

    @Override
    public TransferFileAuthenticate decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        TransferFileAuthenticate packet = new TransferFileAuthenticate();
        // Fields are read in the same order that encode writes them, so swapping either side would
        // put the site into the key field.
        packet.setSecretKey(bodyBuffer.getString());
        packet.setSite(bodyBuffer.getString());
        return packet;
    }

    @Override
    public void encode(TransferFileAuthenticate packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeString(packet.getSecretKey());
        bodyBuffer.writeString(packet.getSite());
    }
}
