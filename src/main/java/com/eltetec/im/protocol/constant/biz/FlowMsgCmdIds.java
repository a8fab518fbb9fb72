/*
 * Command ids 0 to 2 for loading, pushing and getting flow chat messages.
 */
package com.eltetec.im.protocol.constant.biz;

public interface FlowMsgCmdIds {
	public static final int LOAD_FLOW_CHAT_MESSAGE = 0;
	public static final int PUSH_FLOW_CHAT_MESSAGE = 1;
	public static final int GET_FLOW_CHAT_MESSAGE = 2;
}
