/*
 * Growable byte array that serves as both packet reader and writer. Writes append at writePos and
 * grow the array on demand; reads advance readPos and may only consume bytes already written, so
 * the readable data is the range from readPos to writePos. Fixed-width integers are big-endian,
 * and lengths and counts are 7-bit varints with the low group first. Strings and byte blocks carry
 * a varint length prefix, with strings stored as UTF-8.
 */
package com.eltetec.im.protocol.base.buffer;

import com.eltetec.im.protocol.base.exception.CodecException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PacketBuffer implements PacketReaderBuffer, PacketWriterBuffer {

    private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    // 传输缓冲区
    private byte[] buffer;
    private int readPos;
    private int writePos;

    /**
     * Copies the input, so later changes to the caller's array do not show here, and marks all of
     * it as written so it can be read at once.
     */
    public PacketBuffer(byte[] buffer) {
        this.buffer = new byte[buffer.length];
        System.arraycopy(buffer, 0, this.buffer, 0, buffer.length);
        writePos = this.buffer.length;
    }

    /**
     * Empty buffer with the given capacity; writePos and readPos start at 0.
     */
    public PacketBuffer(int size) {
        buffer = new byte[size];
    }

    public PacketBuffer() {
        this(8192);
    }

    /**
     * Grows to writePos plus twice the request, not to double the array: with 8192 bytes, writePos
     * 8190 and 5 needed, the new length is 8200. Only the written bytes are copied.
     */
    private void ensureSize(int size) {
        // 如果长度不够，按所需长度的2倍扩充
        if (buffer.length - writePos < size) {
            int newLen = writePos + size * 2;
            byte[] newBuf = new byte[newLen];
            if (writePos > 0) {
                System.arraycopy(buffer, 0, newBuf, 0, writePos);
            }
            buffer = newBuf;
        }
    }

    @Override
    public void writeStringArray(String[] arr) {
        // Null is written as an empty array, so a reader gets length 0 back, not null.
        if (arr == null) {
            arr = new String[0];
        }
        writeVarint(arr.length);
        for (String s : arr) {
            writeString(s);
        }
    }

    @Override
    public void write(byte[] data) {
        ensureSize(data.length);
        System.arraycopy(data, 0, buffer, writePos, data.length);
        writePos += data.length;
    }

    @Override
    public void write(byte value) {
        ensureSize(1);
        buffer[writePos] = value;
        writePos += 1;
    }

    @Override
    public void writeShort(int value) {
        ensureSize(2);
        // Only the low 16 bits are kept, high byte first.
        buffer[writePos] = (byte) (0xff & (value >>> 8));
        buffer[writePos + 1] = (byte) (0xff & value);
        writePos += 2;
    }

    @Override
    public void writeByte(int value) {
        write((byte) value);
    }

    @Override
    public void writeBool(boolean value) {
        write(value ? (byte)1: (byte) 0);
    }

    @Override
    public void writeInt(int value) {
        ensureSize(4);
        buffer[writePos] = (byte) (0xff & (value >>> 24));
        buffer[writePos + 1] = (byte) (0xff & (value >>> 16));
        buffer[writePos + 2] = (byte) (0xff & (value >>> 8));
        buffer[writePos + 3] = (byte) (0xff & value);
        writePos += 4;
    }

    @Override
    public void writeVarint(int value) {
        // Five bytes is the most any int needs, even a negative one, so the loop below stays
        // within the reserved space.
        ensureSize(5);
        while (true) {
            // Seven bits per byte, low group first, with the high bit set while more follow; 300
            // becomes 0xAC then 0x02. The unsigned shift lets negative values end after five
            // bytes.
            if ((value & ~0x7F) == 0) {
                buffer[writePos++] = (byte) value;
                return;
            } else {
                buffer[writePos++] = (byte) ((value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    @Override
    public void writeLong(long value) {
        ensureSize(8);
        buffer[writePos] = (byte) (0xff & (value >>> 56));
        buffer[writePos + 1] = (byte) (0xff & (value >>> 48));
        buffer[writePos + 2] = (byte) (0xff & (value >>> 40));
        buffer[writePos + 3] = (byte) (0xff & (value >>> 32));
        buffer[writePos + 4] = (byte) (0xff & (value >>> 24));
        buffer[writePos + 5] = (byte) (0xff & (value >>> 16));
        buffer[writePos + 6] = (byte) (0xff & (value >>> 8));
        buffer[writePos + 7] = (byte) (0xff & value);
        writePos += 8;
    }

    @Override
    public void writeUUID(UUID value) {
        writeLong(value.getMostSignificantBits());
        writeLong(value.getLeastSignificantBits());
    }

    /**
     * Rejects negative lengths and reads past writePos; bytes beyond writePos are never readable
     * even if the array is larger.
     */
    private void checkLength(int len) {
        if (len < 0 || writePos - readPos < len) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    @Override
    public int getByte() {
        checkLength(1);
        byte b = buffer[readPos];
        readPos++;
        return 0xFF & b;
    }

    @Override
    public int getShort() {
        checkLength(2);
        int ch1 = this.getByte();
        int ch2 = this.getByte();
        // Unsigned result from 0 to 65535.
        return (ch1 << 8) + ch2;
    }

    @Override
    public int getInt() {
        checkLength(4);
        int ch1 = this.getByte();
        int ch2 = this.getByte();
        int ch3 = this.getByte();
        int ch4 = this.getByte();
        // Shifting ch1 by 24 restores the sign bit, so this reads back any int written by
        // writeInt.
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
    }

    @Override
    public int getVarint() {
        int value = 0;
        int offset = 0;
        boolean isNumEnd = false;
        //最大可读取5个字节
        byte b;
        // At offset 28 the fifth byte only fills the top four bits; its other bits are shifted
        // out.
        for (int i = 0; i < 5; i++) {
            checkLength(1);
            b = buffer[readPos++];
            value |= (b & 0x7F) << offset;
            //当前字节没有标记位，数字结束
            if ((b & 0x80) == 0) {
                isNumEnd= true;
                break;
            }
            offset += 7;
        }
        // All five bytes had the continuation bit set, so the value is malformed.
        if (!isNumEnd) {
            //Varint占用字节数不能超过5个
            throw new CodecException("Varint占用字节数不能超过5个");
        }
        return value;
    }

    /**
     * Same encoding as writeVarint, into an array sized exactly by computeRawVarint32Size.
     */
    public static byte[] int2VarintBytes(int value) {
        byte[] bytes = new byte[computeRawVarint32Size(value)];
        int i = 0;
        byte b;
        while (i < bytes.length) {
            if ((value & ~0x7f) == 0) {
                b = (byte) value;
                bytes[i] = b;
                break;
            } else {
                b = (byte) ((value & 0x7f) | 0x80);
                bytes[i] = b;
                i++;
            }
            value = value >>> 7;
        }
        return bytes;
    }

    /**
     * Reads from index 0 and ignores bytes after the terminating one; an array that ends before a
     * byte without the continuation bit throws ArrayIndexOutOfBoundsException.
     */
    public static int varintBytes2int(byte[] bytes) {
        int value = 0;
        int offset = 0;
        boolean isNumEnd = false;
        byte b;
        //最大可读取5个字节
        for (int i = 0; i < 5; i++) {
            b = bytes[i];
            value |= (b & 0x7F) << offset;
            //当前字节没有标记位，数字结束
            if ((b & 0x80) == 0) {
                isNumEnd= true;
                break;
            }
            offset += 7;
        }
        if (!isNumEnd) {
            //传入的字节数组占用字节数不能超过5个
            throw new CodecException("Varint占用字节数不能超过5个");
        }
        return value;
    }

    /**
     * Counts how many 7-bit groups are needed to reach the highest set bit; any negative value
     * needs 5.
     */
    public static int computeRawVarint32Size(int value) {
        if ((value & (0xffffffff <<  7)) == 0) {
            return 1;
        }
        if ((value & (0xffffffff << 14)) == 0) {
            return 2;
        }
        if ((value & (0xffffffff << 21)) == 0) {
            return 3;
        }
        if ((value & (0xffffffff << 28)) == 0) {
            return 4;
        }
        return 5;
    }

    @Override
    public boolean getBool() {
        return getByte() > 0;
    }

    @Override
    public long getLong() {
        byte[] readBuffer = getBytes(8);
        // The top byte is not masked, so its sign carries into the long; the other seven are
        // masked to unsigned.
        return (((long) readBuffer[0]) << 56)
                + (((long) (0xFF & readBuffer[1])) << 48)
                + (((long) (0xFF & readBuffer[2])) << 40)
                + (((long) (0xFF & readBuffer[3])) << 32)
                + (((long) (0xFF & readBuffer[4])) << 24)
                + ((0xFF & readBuffer[5]) << 16)
                + ((0xFF & readBuffer[6]) << 8)
                + ((0xFF & readBuffer[7]));
    }

    @Override
    public UUID getUUID() {
        long most = getLong();
        long least = getLong();
        return new UUID(most, least);
    }

    @Override
    public String getString() {
        // A null written by writeString has length 0 and comes back as an empty string.
        int l = getVarint();
        byte[] buffer = getBytes(l);
        return new String(buffer, DEFAULT_CHARSET);
    }

    public byte[] getBytes(int length) {
        checkLength(length);
        byte[] buffer = new byte[length];
        System.arraycopy(this.buffer, readPos, buffer, 0, length);
        readPos += length;
        return buffer;
    }

    @Override
    public byte[] getPrefixedBytes() {
        int l = getVarint();
        return getBytes(l);
    }

    @Override
    public String[] getStringArray() {
        int length = getVarint();
        //每个字符串至少占用1个字节
        if (length < 0 || length > remaining()) {
            throw new CodecException("字符串数组长度超出剩余数据长度");
        }
        String[] arr = new String[length];
        for (int i = 0; i < length; i++) {
            arr[i] = getString();
        }
        return arr;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[writePos];
        System.arraycopy(buffer, 0, bytes, 0, writePos);
        return bytes;
    }

    @Override
    public void writeString(String str) {
        if (str == null) {
            writeVarint(0);
        } else {
            byte[] bytes = str.getBytes(DEFAULT_CHARSET);
            writeVarint(bytes.length);
            write(bytes);
        }
    }

    @Override
    public void writePrefixedBytes(byte[] bytes) {
        // Null is written like an empty array and reads back as an empty array.
        if (bytes == null) {
            writeVarint(0);
            return;
        }
        writeVarint(bytes.length);
        write(bytes);
    }

    @Override
    public boolean hasRemaining() {
        return writePos > readPos;
    }

    @Override
    public int remaining() {
        return writePos - readPos;
    }
}
