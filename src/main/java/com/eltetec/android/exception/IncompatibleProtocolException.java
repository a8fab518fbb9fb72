/*
 * A ConnectFailedException subtype with no state of its own; each constructor hands its message
 * and cause to the parent, so handlers catching ConnectFailedException receive it too.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: 新老版本间协议不兼容异常
 */
public class IncompatibleProtocolException extends ConnectFailedException {
    public IncompatibleProtocolException() {
    }

    public IncompatibleProtocolException(String detailMessage) {
        super(detailMessage);
    }

    public IncompatibleProtocolException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public IncompatibleProtocolException(Throwable throwable) {
        super(throwable);
    }
}
