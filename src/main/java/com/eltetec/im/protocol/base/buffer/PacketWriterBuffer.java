/*
 * Write side of the packet buffer: calls append in order, and toByteArray returns all bytes
 * written so far, which a reader must consume in the same order.
 */
package com.eltetec.im.protocol.base.buffer;

import java.util.UUID;

public interface PacketWriterBuffer {

    void write(byte[] data);

    void write(byte value);

    void writeShort(int value);

    /**
     * 写入一个字节
     */
    void writeByte(int value);

    void writeBool(boolean value);

    void writeInt(int value);

    void writeVarint(int value);

    void writeLong(long value);

    void writeUUID(UUID value);

    void writeString(String str);

    void writePrefixedBytes(byte[] bytes);

    void writeStringArray(String[] arr);

    byte[] toByteArray();
}
