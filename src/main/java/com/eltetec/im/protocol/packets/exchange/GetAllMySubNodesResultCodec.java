/*
 * Writes the result as the instanceGxid string, the result code as a short, then the relation list
 * packed by CodecableDtoUtils into one length-prefixed block. decode reads the same three fields
 * in the same order and unpacks the block back into ImRelationDto objects.
 */
package com.eltetec.im.protocol.packets.exchange;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.dto.ImRelationDto;

@ImPacketCodec
public class GetAllMySubNodesResultCodec implements PacketCodec<GetAllMySubNodesResult>{

	@Override
	public void encode(GetAllMySubNodesResult packet, PacketWriterBuffer bodyBuffer,
			ImConnectionContext connectionContext) {
		bodyBuffer.writeString(packet.getInstanceGxid());
		// Only a short goes on the wire, so result codes must fit that width; the defined codes 0,
		// 1 and 2 do.
		bodyBuffer.writeShort(packet.getResultCode());
		// The length prefix lets decode take back exactly the bytes of the encoded list.
		bodyBuffer.writePrefixedBytes(CodecableDtoUtils.encode(packet.getAllSubNodes()));
	}

	@Override
	public GetAllMySubNodesResult decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		GetAllMySubNodesResult result=new GetAllMySubNodesResult();
		result.setInstanceGxid(bodyBuffer.getString());
		result.setResultCode(bodyBuffer.getShort());
		result.setAllSubNodes(CodecableDtoUtils.decodeList(bodyBuffer.getPrefixedBytes(), ImRelationDto.class));
		return result;
	}

}
