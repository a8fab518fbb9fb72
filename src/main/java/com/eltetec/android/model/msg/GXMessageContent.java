/*
 * Common contract for message content: implementations report their GXMessageContentType.
 */
package com.eltetec.android.model.msg;

import com.eltetec.android.enums.GXMessageContentType;

public interface GXMessageContent {
    public GXMessageContentType getType();
}
