/*
 * Encodes a ComponentAuthenticateResult body as a single byte that holds the result code, and
 * decodes it back the same way.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class ComponentAuthenticateResultCodec implements PacketCodec<ComponentAuthenticateResult> {

    @Override
    public ComponentAuthenticateResult decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        ComponentAuthenticateResult ret = new ComponentAuthenticateResult();
        // The result constants 0 and 1 both fit in the single byte this field takes on the wire.
        ret.setResult(bodyBuffer.getByte());
        return ret;
    }

    @Override
    public void encode(ComponentAuthenticateResult packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeByte(packet.getResult());
    }
}
