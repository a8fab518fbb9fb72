/*
 * Unchecked wrapper that unwraps nested WrapperExceptions, so its cause and its stored exception
 * are the same inner exception.
 */
package com.eltetec.im.protocol.base.exception;

/**
 * 包装异常， 不论如何封装，最终得到的都是最被包装的原始异常。
 */
public class WrapperException extends RuntimeException {

	private final Exception exception;

	public WrapperException(Exception e) {
		super(getOriginalException(e));
		this.exception = getOriginalException(e);
	}

	/**
	 * Wrapping a wrapper of e still yields e, since each wrapper already stores the unwrapped
	 * exception.
	 */
	public static Exception getOriginalException(Exception e) {
		if (e instanceof WrapperException) {
			return ((WrapperException) e).getOriginalException();
		}
		return e;
	}

	public Exception getOriginalException() {
		return exception;
	}

}
