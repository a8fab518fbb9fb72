/*
 * Carries one IM relation record, made of five strings and a type, and writes it to or reads it
 * from the packet buffers field by field. The stream holds no field tags, so decode must read in
 * exactly the order encode writes.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.Codecable;

import lombok.Data;

@Data
public class ImRelationDto implements Codecable {
	private String platformId;
    private String instanceId;
    private String instanceGxid;
    private String superInstanceGxid;
    private String interPath;
    private int imType;
	@Override
	public void encode(PacketWriterBuffer buffer) {
		buffer.writeString(platformId);
  		buffer.writeString(instanceId);
  		buffer.writeString(instanceGxid);
  		buffer.writeString(superInstanceGxid);
  		buffer.writeString(interPath);
  		// imType is written as a short and read back with getShort, so both sides must keep this
  		// width.
  		buffer.writeShort(imType);
	}

	@Override
	public void decode(PacketReaderBuffer buffer) {
		platformId = buffer.getString();
  		instanceId = buffer.getString();
  		instanceGxid = buffer.getString();
  		superInstanceGxid = buffer.getString();
  		interPath = buffer.getString();  
  		imType = buffer.getShort();
	}
}
