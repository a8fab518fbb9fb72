/*
 * Command ids from 0x0190 (400) to 0x0198 (408) for groups, organisation and user info, login and
 * instance connection. They are declared out of order, and 0x0191 and 0x0192 are not used here.
 */
package com.eltetec.im.protocol.constant.biz;

public interface Reg4ImCmdIds {
	/**
	 * 创建群组指令
	 */
	public static final int NEW_GROUP = 0x0190;
	
	public static final int GET_GROUP_INFO = 0x0197;
	
	public static final int  GET_ORG_INFO = 0x0196;
	
	public static final int LIST_USER_ORG = 0x0194;

	public static final int GET_USER_INFO = 0x0193;
	
	public static final int USER_LOGIN = 0x0195;
	
	public static final int ON_INSTANCE_CONNECTED = 0x0198;

}
