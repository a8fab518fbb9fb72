/*
 * Codec error whose message names the packet type id that was not recognized.
 */
package com.eltetec.im.protocol.base.exception;

public class UnknownPacketException extends CodecException {

	public UnknownPacketException(int type) {
		super("Unknown packet type = " + type);
	}

}
