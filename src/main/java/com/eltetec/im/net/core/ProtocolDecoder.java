/*
 * Contract a session uses to pull messages out of received bytes, handing each decoded one to a
 * ProtocolDecoderOutput and signalling by its boolean whether to be called again.
 */
package com.eltetec.im.net.core;

/**
 * Turns received bytes into messages. IoSession calls it again while it returns true, so return
 * true when a message was taken from the buffer and false when more bytes are needed.
 */
public interface ProtocolDecoder
{
    boolean decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception;
}
