/*
 * Encodes only raw byte arrays, writing them to the output as they are; any other message type,
 * including null, fails with IllegalArgumentException.
 */
package com.eltetec.im.net.impl;

import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.net.core.ProtocolEncoder;
import com.eltetec.im.net.core.ProtocolEncoderOutput;

public class DefaultProtocolEncoder implements ProtocolEncoder {
  /**
   * Stateless, so one shared instance serves all callers.
   */
  public static final ProtocolEncoder INSTANCE = new DefaultProtocolEncoder();

  @Override
  public void encode(IoSession ioSession, Object message, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
    if (message instanceof byte[]) {
      protocolEncoderOutput.write((byte[]) message);
    } else {
      throw new IllegalArgumentException("message should be byte array.");
    }
  }
}
