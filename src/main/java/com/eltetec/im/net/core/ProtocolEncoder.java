/*
 * Contract for turning one outgoing message object into bytes written to a ProtocolEncoderOutput.
 */
package com.eltetec.im.net.core;

/**
 * Turns an outgoing message into bytes. IoSession.write calls it under the session's write lock.
 */
public interface ProtocolEncoder
{
    void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception;
}
