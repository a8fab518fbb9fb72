/*
 * Byte sink for encoders: write takes chunks in order, and flush is the point by which they must
 * be sent.
 */
package com.eltetec.im.net.core;

/**
 * Where an encoder puts its bytes; nothing need reach the socket before flush.
 */
public interface ProtocolEncoderOutput
{
    void write(byte[] bytes);

    void flush();
}
