/*
 * Read side of the packet buffer: each get call consumes bytes in order, matching the write call
 * that produced them.
 */
package com.eltetec.im.protocol.base.buffer;

import java.util.UUID;

public interface PacketReaderBuffer {

    int getByte();

    int getShort();

    int getInt();

    int getVarint();

    boolean getBool();

    long getLong();

    UUID getUUID();

    String getString();

    byte[] getPrefixedBytes();

    String[] getStringArray();

    boolean hasRemaining();

    int remaining();
}
