/*
 * Checked ImException for a failed connection attempt; its four constructors pass the message and
 * cause straight to the base class.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: 连接服务器失败
 */
public class ConnectFailedException extends ImException {

    public ConnectFailedException() {
    }

    public ConnectFailedException(String detailMessage) {
        super(detailMessage);
    }

    public ConnectFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ConnectFailedException(Throwable throwable) {
        super(throwable);
    }
}
