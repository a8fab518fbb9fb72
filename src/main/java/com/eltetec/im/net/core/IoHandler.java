/*
 * Callback interface that IoConnector hands to each IoSession it creates; it receives session
 * lifecycle, message, exception and idle events.
 */
package com.eltetec.im.net.core;

public interface IoHandler
{
    void onSessionCreated(IoSession session);
   
    void onMessageReceived(IoSession session, Object message);

    void onMessageSent(IoSession session, Object message);

    void onException(IoSession session, Throwable cause);

    void onSessionIdle(IoSession session, IdleStatus idleStatus, int count);

    void onSessionClosed(IoSession session);
}
