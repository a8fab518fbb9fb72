/*
 * Codes for the file transfer mode: 0 selects the IM channel and 1 selects HTTP.
 */
package com.eltetec.im.protocol.constant.biz;

public interface FileTransTypes {
	public static final int IM = 0;
	public static final int HTTP = 1;
}
