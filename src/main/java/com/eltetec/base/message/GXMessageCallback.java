/*
 * Receives the outcome of handling a message, either success or error.
 */
package com.eltetec.base.message;

import com.eltetec.im.protocol.packets.Message;

public interface GXMessageCallback {

    void onSuccess(Message message);

    void onError(Message message);

}
