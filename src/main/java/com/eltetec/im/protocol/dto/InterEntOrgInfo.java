/*
 * Describes an organization by id, domain and name, plus its function list. It is serialized as
 * three strings, then a short count, then each InterEntOrgFunctionInfo in turn. The nested entries
 * read from and write to the same buffer in sequence.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import lombok.Data;

@Data
public class InterEntOrgInfo {
	private String orgId;
	private String orgDomain;
	private String orgName;
	private InterEntOrgFunctionInfo[]  functions;
	
	public void encode(PacketBuffer buffer) {
		buffer.writeString(orgId);
		buffer.writeString(orgDomain);
		buffer.writeString(orgName);
		// A null list is sent as count 0, so after decode it comes back as an empty array, not
		// null.
		if(functions == null) {
			buffer.writeShort(0);
			return;
		}
		buffer.writeShort(functions.length);
		for(InterEntOrgFunctionInfo f : functions) {
			f.encode(buffer);
		}
	}
	public void decode(PacketBuffer buffer) {
		orgId = buffer.getString();
		orgDomain = buffer.getString();
		orgName= buffer.getString();
		int count = buffer.getShort();
		functions = new InterEntOrgFunctionInfo[count];
		for(int i = 0; i < count; ++i) {
			InterEntOrgFunctionInfo info = new InterEntOrgFunctionInfo();
			info.decode(buffer);
			functions[i] = info;
		}		
	}
}
