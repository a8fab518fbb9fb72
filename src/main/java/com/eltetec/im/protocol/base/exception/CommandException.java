/*
 * Business exception that carries an ErrorReason; the reason's numeric code converts both ways
 * through getErrorCode and valueOf(int).
 */
package com.eltetec.im.protocol.base.exception;

public class CommandException extends BusinessException {

	private final ErrorReason errorReason;
	
	public CommandException(String msg, ErrorReason errorReason) {
		super(msg);
		this.errorReason = errorReason;
	}
	
	public ErrorReason getErrorReason() {
		return errorReason;
	}
	
	/**
	 * Codes: 1 inner, 11 to 15 not-found and discard cases, 99 other.
	 */
	public static enum ErrorReason{
		INNER(1),
		NOT_FOUND_PLATFORM(11),
		NOT_FOUND_PLUGIN(12),
		NOT_FOUND_BEAN(13),
		NOT_FOUND_METHOD(14),
		COMMAND_DISCARD(15),
		OTHER(99);
		
		private int errorCode;
		
		private ErrorReason(int errorCode) {
			this.errorCode = errorCode;
		}
		
		public int getErrorCode() {
			return errorCode;
		}
		
		/**
		 * Overloads the compiler-generated valueOf(String). Any unmatched code falls to OTHER,
		 * e.g. 42 gives OTHER, the same as 99.
		 */
		public static ErrorReason valueOf(int errorCode){
			switch (errorCode) {
			case 1:
				return INNER;
			case 11:
				return NOT_FOUND_PLATFORM;
			case 12:
				return NOT_FOUND_PLUGIN;
			case 13:
				return NOT_FOUND_BEAN;
			case 14:
				return NOT_FOUND_METHOD;
			case 15:
				return COMMAND_DISCARD;
			case 99:
				return OTHER;
			default:
				return OTHER;
			}
		}
	}
	
}
