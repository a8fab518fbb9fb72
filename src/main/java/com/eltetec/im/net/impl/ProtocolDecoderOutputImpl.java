/*
 * Connects decoders to one session's handler: each decoded message passed to write goes straight
 * to the handler's onMessageReceived for the bound session, while writeBuffer collects raw
 * incoming bytes in a private IoBufferImpl that getIoBuffer exposes for decoding.
 */
package com.eltetec.im.net.impl;

import com.eltetec.im.net.core.IoHandler;
import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.net.core.ProtocolDecoderOutput;

public class ProtocolDecoderOutputImpl implements ProtocolDecoderOutput {
  private IoHandler ioHandler;
  private IoSession ioSession;
  private IoBufferImpl ioBuffer = new IoBufferImpl();

  public ProtocolDecoderOutputImpl(IoHandler ioHandler,
                                   IoSession ioSession) {
    this.ioHandler = ioHandler;
    this.ioSession = ioSession;
  }

  @Override
  public void write(Object message) {
    ioHandler.onMessageReceived(ioSession, message);
  }

  public void writeBuffer(byte[] data, int length){
    ioBuffer.write(data, length);
  }

  public IoBufferImpl getIoBuffer() {
    return ioBuffer;
  }
}
