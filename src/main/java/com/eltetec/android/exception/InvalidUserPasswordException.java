/*
 * ImException for rejected credentials, created with or without a message.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: 用户名或密码无效
 */
public class InvalidUserPasswordException extends ImException {

    public InvalidUserPasswordException() {
    }

    public InvalidUserPasswordException(String detailMessage) {
        super(detailMessage);
    }
}
