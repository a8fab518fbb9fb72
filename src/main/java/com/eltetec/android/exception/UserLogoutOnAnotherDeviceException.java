/*
 * ConnectFailedException subtype with no fields; its four constructors pass message and cause
 * straight up, so catching the parent type also catches this one.
 */
package com.eltetec.android.exception;

public class UserLogoutOnAnotherDeviceException extends ConnectFailedException {
    public UserLogoutOnAnotherDeviceException() {
    }

    public UserLogoutOnAnotherDeviceException(String detailMessage) {
        super(detailMessage);
    }

    public UserLogoutOnAnotherDeviceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserLogoutOnAnotherDeviceException(Throwable throwable) {
        super(throwable);
    }
}
