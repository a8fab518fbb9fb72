/*
 * Codec error whose message states an attribute count and the maximum allowed count.
 */
package com.eltetec.im.protocol.base.exception;

public class TooMuchAttributeException extends CodecException {

	public TooMuchAttributeException(int attributeNum, int maxAttributeNum) {
		super("attribute size = " + attributeNum + " , maxAttributeSize = " + maxAttributeNum);
	}
}
