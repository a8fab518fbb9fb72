/*
 * Checked ImException for a lost connection, built from a message only.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: 连接已断开
 */
public class ConnectionBrokenException extends ImException {

    public ConnectionBrokenException(String detailMessage) {
        super(detailMessage);
    }
}
