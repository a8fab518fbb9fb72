/*
 * ImException for an unanswered request, always built with a message and the underlying cause.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: 等待服务器响应超时
 */
public class ResponseTimeoutException extends ImException {

    public ResponseTimeoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
