/*
 * Sink that a ProtocolDecoder passes each decoded message object to, one write per message.
 */
package com.eltetec.im.net.core;

/**
 * Where a decoder hands each decoded message.
 */
public interface ProtocolDecoderOutput
{
    void write(Object message);
}
