/*
 * Command ids 1004 to 1006 for user photo changes and organisation expiry, marked deprecated.
 */
package com.eltetec.im.protocol.constant.biz;

@Deprecated
public interface RegCmdIds {
	//更新用户头像
	public static final int CMD_USER_PHOTO_CHANGED = 1004;
	
	public static final int CMD_EXPIRE_ORG = 1005;
	
	public static final int CMD_ORG_EXPIRE_DATE_CHANGED = 1006;

}
