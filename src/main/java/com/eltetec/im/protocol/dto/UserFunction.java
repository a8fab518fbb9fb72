/*
 * Describes one module permission, made of an id, a name and a company-admin flag, and serializes
 * it as two strings and one byte.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 用户模块权限
 */
@Data
@ToString
@NoArgsConstructor
public class UserFunction implements Serializable{
    /**
     * 模块id
     */
    private String id;
    /**
     * 模块名称
     */
    private String name;
    /**
     * 是否公司管理员 
     */
    private boolean company = true;

    /**
     * Leaves company at its default of true.
     */
    public UserFunction(String id, String name) {
    	this.id = id;
    	this.name = name;
    }

	public void encode(PacketWriterBuffer buffer) {
  		buffer.writeString(id);
  		buffer.writeString(name);
  		// company goes out as 1 or 0; decode treats any byte above zero as true.
  		buffer.writeByte(company ? 1 : 0);
	}

	public void decode(PacketReaderBuffer buffer) {
  		id = buffer.getString();
  		name = buffer.getString();
  		company = buffer.getByte() > 0;
	}
}
