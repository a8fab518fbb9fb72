/*
 * Pairs a type test, accept, with handle, which rebuilds content from a GXMessage.
 */
package com.eltetec.android.model.msg;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;

public interface GXMessageContentHandle {
    public GXMessageContent handle(GXMessage message);
    public boolean accept(GXMessageContentType type);
}
