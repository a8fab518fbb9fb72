/*
 * Gathers encoded byte arrays in memory and sends them to the stream in one write on flush, then
 * starts a fresh buffer. If the stream write fails, the IOException is rethrown as NetException
 * and the gathered bytes stay buffered.
 */
package com.eltetec.im.net.impl;

import com.eltetec.im.net.core.ProtocolEncoderOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProtocolEncoderOutputImpl implements ProtocolEncoderOutput {

  private OutputStream outputStream;
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  public ProtocolEncoderOutputImpl(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  @Override
  public void write(byte[] bytes) {
    buffer.write(bytes, 0, bytes.length);
  }

  @Override
  public void flush() {
    try {
      outputStream.write(buffer.toByteArray());
      buffer = new ByteArrayOutputStream();
    } catch (IOException e) {
      throw new NetException(e.getMessage(), e);
    }
  }
}
