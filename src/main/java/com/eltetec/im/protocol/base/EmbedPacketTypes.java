/*
 * Numeric embed-type codes for nested packets, one constant per known kind.
 */
package com.eltetec.im.protocol.base;

public interface EmbedPacketTypes {
	int TRANSFER_FILE_IM2FTS_EXTENSION = 11;
}
