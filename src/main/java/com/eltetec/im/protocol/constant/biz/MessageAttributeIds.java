/*
 * Attribute ids 0x01 to 0x05 that tag a message with its sender's user id, name and organisation,
 * the organisation's short name and the platform id.
 */
package com.eltetec.im.protocol.constant.biz;

public interface MessageAttributeIds {
	public static final int SENDER_USER_ID = 0x01;
	public static final int SENDER_NAME = 0x02;
	public static final int SENDER_ORG_ID = 0x03;
	
	public static final int ORG_SHORT_NAME = 0x04;
	public static final int PLATFORM_ID = 0x05;
}
