/*
 * Holds bytes in a growable array as a read-write queue: write appends after the unread region,
 * and the get methods read big-endian values from its front, advancing start and shrinking length.
 * Reads never move data; only a write that no longer fits copies the unread bytes into a new array
 * at index 0.
 */
package com.eltetec.im.net.impl;

import com.eltetec.im.net.core.IoBuffer;

import java.nio.BufferOverflowException;

public class IoBufferImpl implements IoBuffer {
  // 起始缓冲区
  private byte[] buffer = new byte[8192];
  // 起始位置
  private int start;
  // 数据长度
  private int length;

  public IoBufferImpl() {
  }

  public void write(byte[] bytes, int len) {
    // Free space counts only the tail after start plus length; bytes already read before start are
    // reclaimed only when this branch reallocates.
    if (buffer.length - start - length < len) {
      // 扩展缓冲区
      int newLen = len * 2 + length;
      // New size is twice the incoming length plus the unread data, at least 8192. For example,
      // start 100, length 50 and len 5000 give 10050.
      if (newLen < 8192) {
        newLen = 8192;
      }
      byte[] newBuf = new byte[newLen];
      if (length > 0) {
        System.arraycopy(buffer, start, newBuf, 0, length);
      }
      start = 0;
      // 新数据写入
      System.arraycopy(bytes, 0, newBuf, length, len);
      // 指向新的缓冲区
      buffer = newBuf;
      // 记录数据长度
      length += len;
    } else {
      // 直接写入新数据
      System.arraycopy(bytes, 0, buffer, start + length, len);
      // 记录数据长度
      length += len;
    }
  }

  private void checkLength(int len) {
    // Every read checks first, so a short buffer throws BufferOverflowException before any byte is
    // consumed.
    if (length < len) {
      throw new BufferOverflowException();
    }
  }

  @Override
  public int getByte() {
    checkLength(1);
    byte b = buffer[start];
    start++;
    length--;
    // Masking gives 0 to 255, e.g. byte -1 reads as 255.
    return b & 0xff;
  }

  @Override
  public int getShort() {
    checkLength(2);
    int ch1 = this.getByte();
    int ch2 = this.getByte();
    // Big-endian and unsigned: bytes 0x01 0x02 give 258.
    return (ch1 << 8) + ch2;
  }

  @Override
  public int getInt() {
    checkLength(4);
    int ch1 = this.getByte();
    int ch2 = this.getByte();
    int ch3 = this.getByte();
    int ch4 = this.getByte();
    return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
  }

  @Override
  public long getLong() {
    byte readBuffer[] = new byte[8];
    getBytes(readBuffer);
    // Sign-extending the first byte does not matter here, because the shift by 56 pushes the
    // extended bits out of the long.
    return (((long) readBuffer[0] << 56) +
        ((long) (readBuffer[1] & 255) << 48) +
        ((long) (readBuffer[2] & 255) << 40) +
        ((long) (readBuffer[3] & 255) << 32) +
        ((long) (readBuffer[4] & 255) << 24) +
        ((readBuffer[5] & 255) << 16) +
        ((readBuffer[6] & 255) << 8) +
        ((readBuffer[7] & 255) << 0));
  }

  @Override
  public void getBytes(byte[] bytes, int offset, int len) {
    checkLength(len);
    System.arraycopy(buffer, start, bytes, offset, len);
    start+=len;
    length -=len;
  }

  @Override
  public void getBytes(byte[] bytes) {
    this.getBytes(bytes, 0, bytes.length);
  }

  @Override
  public boolean hasRemaining() {
    return length > 0;
  }

  @Override
  public int remaining() {
    return length;
  }
}
