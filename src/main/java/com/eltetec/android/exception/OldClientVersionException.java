/*
 * Another ConnectFailedException subtype without extra state, so a ConnectFailedException handler
 * catches it; the constructors forward message and cause to the parent.
 */
package com.eltetec.android.exception;

public class OldClientVersionException extends ConnectFailedException {
    public OldClientVersionException() {
    }

    public OldClientVersionException(String detailMessage) {
        super(detailMessage);
    }

    public OldClientVersionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public OldClientVersionException(Throwable throwable) {
        super(throwable);
    }
}
