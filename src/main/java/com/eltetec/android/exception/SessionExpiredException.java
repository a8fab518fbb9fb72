/*
 * ImException for an ended session, carrying only a message.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: 会话失效（token 失效或已注销）
 */
public class SessionExpiredException extends ImException {

    public SessionExpiredException(String detailMessage) {
        super(detailMessage);
    }
}
