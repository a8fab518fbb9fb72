/*
 * Business type codes for a message body. Values 0 to 8 cover text, files, shares, location,
 * prompts, flow messages and file sync, and 31 marks a custom body.
 */
package com.eltetec.im.protocol.constant.biz;

public interface MessageBusinessTypes {
	public static int TEXT = 0;
	public static int FILE = 1;
	public static int SHARE = 2;
	public static int LOCATION = 3;
	public static int FLOW_INIT = 4;
	public static int TEXT_PROMPT = 5;
	public static int FLOW_MSG = 6;
	public static int FILE_SYNC = 7;
	public static int FLOW_ADD_PARTICIPANT= 8;
	public static int CUSTOM = 31;
}
