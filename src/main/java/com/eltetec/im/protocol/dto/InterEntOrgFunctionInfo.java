/*
 * Holds an app id and function id pair and writes or reads them as two strings, in that fixed
 * order, through one shared PacketBuffer.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import lombok.Data;

@Data
public class InterEntOrgFunctionInfo {
	private String appId;
	private String functionId;
	public void encode(PacketBuffer buffer) {
		buffer.writeString(appId);
		buffer.writeString(functionId);
	}
	public void decode(PacketBuffer buffer) {
		appId = buffer.getString();
		functionId = buffer.getString();
	}
	
}
