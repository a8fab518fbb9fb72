/*
 * Unlike the connection failures beside it, this extends ImException directly, so
 * ConnectFailedException handlers do not catch it; the constructors only forward to the parent.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: 维护异常
 */
public class MaintainModeException extends ImException {
    public MaintainModeException() {
    }

    public MaintainModeException(String detailMessage) {
        super(detailMessage);
    }


    public MaintainModeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MaintainModeException(Throwable throwable) {
        super(throwable);
    }
}
