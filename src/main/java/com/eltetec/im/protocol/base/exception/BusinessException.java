/*
 * Unchecked exception that carries only a message and no cause, so the failure is described by its
 * text alone.
 */
package com.eltetec.im.protocol.base.exception;

/**
 * 业务异常：the peer understood the packet but refused or failed the request.
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }
}
