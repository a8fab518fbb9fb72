/*
 * Id-and-name pair that serialises itself as two strings on a single PacketBuffer, which serves
 * both directions instead of the separate reader and writer buffers the Codecable DTOs use.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import lombok.Data;

@Data
public class WebAppFunctionInfo {
    /**
     * 方法ID
     */
    private String id;
    /**
     * 方法名称
     */
    private String name;
    /**
     * Writes id then name. decode must read them in this same order.
     */
    public void encode(PacketBuffer buffer) {
        buffer.writeString(id);
        buffer.writeString(name);
    }
    public void decode(PacketBuffer buffer) {
        id = buffer.getString();
        name = buffer.getString();
    }

}
