/*
 * Gives a do-nothing IoHandler: every session, message, exception and idle callback returns
 * without any effect, so it can serve wherever a handler is required but no events need handling.
 */
package com.eltetec.im.net.impl;

import com.eltetec.im.net.core.IdleStatus;
import com.eltetec.im.net.core.IoHandler;
import com.eltetec.im.net.core.IoSession;

public class DefaultIoHandler implements IoHandler {
  /**
   * The class has no state, so this one shared object can serve every caller.
   */
  public static final IoHandler INSTANCE = new DefaultIoHandler();

  public DefaultIoHandler() {

  }

  @Override
  public void onSessionCreated(IoSession session) {
  }

  @Override
  public void onSessionClosed(IoSession session) {
  }

  @Override
  public void onException(IoSession session, Throwable throwable) {
  }

  @Override
  public void onMessageReceived(IoSession session, Object message) {
  }

  @Override
  public void onMessageSent(IoSession session, Object message) {
  }

  @Override
  public void onSessionIdle(IoSession session, IdleStatus status, int idleTime) {
  }
}
