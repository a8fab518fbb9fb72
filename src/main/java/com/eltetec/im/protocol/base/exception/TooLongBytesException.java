/*
 * Codec error whose message states the number of bytes needed and the maximum allowed.
 */
package com.eltetec.im.protocol.base.exception;

public class TooLongBytesException extends CodecException {

	public TooLongBytesException(int needBytesNum, int maxBytesNum) {
		super("Too long bytes = " + needBytesNum + " , maxBytes = " + maxBytesNum);
	}

}
