/*
 * A CodecException whose text embeds the refused version number, so any handler catching
 * CodecException also catches it.
 */
package com.eltetec.im.protocol.base.exception;

public class UnsupportedProtocolVersionException extends CodecException {

    /**
     * version is the protocol version a handshake asked for that has no connection context.
     */
    public UnsupportedProtocolVersionException(int version) {
        super("Unsupported protocol version = " + version);
    }
}
