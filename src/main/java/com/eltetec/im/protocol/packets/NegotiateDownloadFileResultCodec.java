/*
 * Converts NegotiateDownloadFileResult to and from a packet body with a branching layout. The
 * layout is a status byte, then the token UUID, and then only on success the transType byte and
 * file name, followed by the group for that transType. Decode has no length markers to resync on,
 * so each branch and each field order in encode must be mirrored exactly in decode.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

@ImPacketCodec
public class NegotiateDownloadFileResultCodec implements PacketCodec<NegotiateDownloadFileResult>{
	
	
	
	@Override
	public NegotiateDownloadFileResult decode(PacketReaderBuffer bodyBuffer,ImConnectionContext connectionContext) {
	
		NegotiateDownloadFileResult ret = new NegotiateDownloadFileResult();
		
		// On any non-success status, decoding stops after the UUID. Every later field keeps its
		// default of 0 or null.
		ret.setResultType(bodyBuffer.getByte());
		ret.setDownloadTokenId(bodyBuffer.getUUID());
		
		if(ret.getResultType() == NegotiateDownloadFileResult.STATUS_SUCCESS){
			ret.setTransType(bodyBuffer.getByte());
			ret.setFileName(bodyBuffer.getString());
			
			// A transType other than 0 or 1 reads nothing more, so fileSize, hash, proxy and url
			// stay unset.
			if(ret.getTransType() == 0){
				ret.setFileSize(bodyBuffer.getLong());
				ret.setMimeType(bodyBuffer.getString());
				ret.setHash(bodyBuffer.getPrefixedBytes());
				
				ret.setProxyHost(bodyBuffer.getString());
				// The port takes two bytes on the wire, matching writeShort in encode.
				ret.setProxyPort(bodyBuffer.getShort()); 
				
			}else if(ret.getTransType() == 1) {
				
				ret.setUrl(bodyBuffer.getString());	
				
			}
		}
		return ret;

	}
	@Override
	public void encode(NegotiateDownloadFileResult packet,PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		// The status is written as a single byte, mirroring getByte in decode.
		bodyBuffer.writeByte(packet.getResultType());
		bodyBuffer.writeUUID(packet.getDownloadTokenId());
		
		if(packet.getResultType() == NegotiateDownloadFileResult.STATUS_SUCCESS){
			bodyBuffer.writeByte( packet.getTransType());
			bodyBuffer.writeString(packet.getFileName());
			
			// Must use the same transType tests as decode, or the reader would take the wrong
			// fields.
			if(packet.getTransType() == 0){
				bodyBuffer.writeLong(packet.getFileSize());
				bodyBuffer.writeString(packet.getMimeType());
				bodyBuffer.writePrefixedBytes(packet.getHash());
				bodyBuffer.writeString(packet.getProxyHost());
				bodyBuffer.writeShort(packet.getProxyPort());
				
			}else if(packet.getTransType() == 1){
				bodyBuffer.writeString(packet.getUrl());
			}
		}
	}
	
}
