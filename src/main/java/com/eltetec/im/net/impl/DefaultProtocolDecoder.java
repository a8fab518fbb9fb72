/*
 * Decodes by passing the unread bytes through unchanged: whatever the buffer holds is copied into
 * one new array and handed to the output as a single message, leaving the buffer empty; an empty
 * buffer yields no message.
 */
package com.eltetec.im.net.impl;

import com.eltetec.im.net.core.IoBuffer;
import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.net.core.ProtocolDecoder;
import com.eltetec.im.net.core.ProtocolDecoderOutput;

public class DefaultProtocolDecoder implements ProtocolDecoder {
  public static final ProtocolDecoder INSTANCE = new DefaultProtocolDecoder();

  @Override
  public boolean decode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
    if (ioBuffer.hasRemaining()) {
      byte[] buffer = new byte[ioBuffer.remaining()];
      ioBuffer.getBytes(buffer);
      protocolDecoderOutput.write(buffer);
    }
    return false;
  }

}
