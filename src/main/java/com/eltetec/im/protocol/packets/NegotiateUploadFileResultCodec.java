/*
 * Serialises NegotiateUploadFileResult bodies, with encode and decode walking the same branches,
 * so their field order must stay identical. The body starts with a result byte and the file UUID.
 * A success then adds a transport byte, host and port or a url, and a long start offset, while a
 * reuse adds the original file UUID.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class NegotiateUploadFileResultCodec implements PacketCodec<NegotiateUploadFileResult>{

    @Override
    public NegotiateUploadFileResult decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        NegotiateUploadFileResult result = new NegotiateUploadFileResult();
        result.setResultType(bodyBuffer.getByte());
        result.setFileId(bodyBuffer.getUUID());
        if (result.getResultType() == NegotiateUploadFileResult.STATUS_SUCCESS){
            result.setTransType(bodyBuffer.getByte());
            // A transType other than 0 or 1 reads no address and goes straight to the start
            // offset.
            if (result.getTransType()==0) {
                result.setProxyHost(bodyBuffer.getString());
                result.setProxyPort(bodyBuffer.getShort());
            }
            else if(result.getTransType() == 1) {
                result.setUrl(bodyBuffer.getString());
            }
            result.setStartOffset(bodyBuffer.getLong());
        } else if (result.getResultType() == NegotiateUploadFileResult.STATUS_REUSE_FILE) {
            // For STATUS_REUSE_FILE the body is byte, UUID, UUID; codes such as
            // STATUS_TRAFFIC_CONTROL stop after the file id.
            result.setOriginalFileId(bodyBuffer.getUUID());
        }
        return result;
    }

    @Override
    public void encode(NegotiateUploadFileResult packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        bodyBuffer.writeByte(packet.getResultType());
        bodyBuffer.writeUUID(packet.getFileId());
        // Mirrors decode branch for branch; changing one side alone misaligns every field after
        // the change.
        if (packet.getResultType() == NegotiateUploadFileResult.STATUS_SUCCESS) {
            bodyBuffer.writeByte(packet.getTransType());
            if (packet.getTransType()==0) {
                bodyBuffer.writeString(packet.getProxyHost());
                bodyBuffer.writeShort(packet.getProxyPort());
            }
            else if(packet.getTransType() == 1) {
                bodyBuffer.writeString(packet.getUrl());
            }
            bodyBuffer.writeLong(packet.getStartOffset());
        } else if (packet.getResultType() == NegotiateUploadFileResult.STATUS_REUSE_FILE) {
            bodyBuffer.writeUUID(packet.getOriginalFileId());
        }
    }
}
