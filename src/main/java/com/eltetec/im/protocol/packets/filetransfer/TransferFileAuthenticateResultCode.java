/*
 * Converts a file-transfer authentication result packet to and from its wire body: a leading
 * result byte, which may be followed by extension data that decoding reads only when present.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class TransferFileAuthenticateResultCode implements PacketCodec<TransferFileAuthenticateResult> {

    @Override
    public TransferFileAuthenticateResult decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        TransferFileAuthenticateResult packet = new TransferFileAuthenticateResult();
        // The result byte is read first and unconditionally, so every body is expected to start
        // with it.
        packet.setResult(bodyBuffer.getByte());
        // Extensions are optional: when nothing follows the result byte, the packet keeps its
        // default extensions.
        if(bodyBuffer.hasRemaining()) {
            packet.getExtensions().decode(bodyBuffer, connectionContext);
        }
        return packet;
    }

    @Override
    public void encode(TransferFileAuthenticateResult packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        // The encoder writes the extensions after the body.
        bodyBuffer.writeByte(packet.getResult());
    }
}
