/*
 * Unchecked exception that carries only a message; UnsupportedProtocolVersionException extends it
 * for version refusals.
 */
package com.eltetec.im.protocol.base.exception;

/**
 * 编解码异常：the bytes do not form a valid packet, or a packet cannot be written.
 */
public class CodecException extends RuntimeException {

    public CodecException(String message) {
        super(message);
    }
}
