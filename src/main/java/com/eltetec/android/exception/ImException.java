/*
 * Root of the IM exceptions; extending Exception makes them checked, so callers must catch or
 * declare them, and one catch of this type covers every subclass.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: IM 异常的基类
 */
public class ImException extends Exception {

    public ImException() {
    }

    public ImException(String detailMessage) {
        super(detailMessage);
    }

    public ImException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ImException(Throwable throwable) {
        super(throwable);
    }
}
