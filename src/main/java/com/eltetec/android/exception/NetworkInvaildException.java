/*
 * ConnectFailedException subtype adding no state; its four constructors forward message and cause
 * unchanged to the parent class.
 */
package com.eltetec.android.exception;

public class NetworkInvaildException extends ConnectFailedException {
    public NetworkInvaildException() {
    }

    public NetworkInvaildException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkInvaildException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkInvaildException(Throwable throwable) {
        super(throwable);
    }
}
