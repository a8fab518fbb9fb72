/*
 * Connection state events; closing and reconnect failure carry an ImException, while connected and
 * connecting carry nothing.
 */
package com.eltetec.android.listener;

import com.eltetec.android.exception.ImException;

public interface GXConnectionListener {
    /**
     * Notification that the connection was closed normally or reconnection has been abandon.
     * exception
     */
    void onClosed(ImException exception);

    /**
     * Notification that reconnecting failed
     */
    void onReconnectFailed(ImException e);

    void onConnected();

    void onConnecting();
}
