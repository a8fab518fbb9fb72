/*
 * Deprecated integer command ids for personal contact and group operations, numbered from 200 to
 * 222.
 */
package com.eltetec.im.protocol.constant;

/**
 * The annotation makes the compiler warn wherever this class is used outside deprecated code.
 */
@Deprecated
public class PersonalContactCommandIds {
	 
	  /**
	   * Contact-level commands include add 200, accept 201, match 205, get 206, remark 207 and
	   * remove 209.
	   */
	  public static final int ADD_CONTACT_CMD                = 200;  
	  public static final int ACCEPT_CONTACT_CMD             = 201;
	  /**
	   * Ids 202 to 204 and 210 to 212 act on groups and their members.
	   */
	  public static final int ADD_GROUP                      = 202;
	  public static final int ADD_GROUP_MEMBER               = 203;
	  public static final int REMOVE_GROUP_MEMBER            = 204;
	  public static final int MATCH_CONTACT                  = 205;
	  public static final int GET_CONTACT                    = 206;  
	  public static final int UPDATE_CONTACT_REMARK          = 207;
	  public static final int UPDATE_NICK_NAME               = 208;
	  public static final int REMOVE_CONTACT		         = 209;
	  public static final int UPDATE_GROUP_MEMBER_REMARK     = 210;
	  public static final int UPDATE_GROUP_INFO              = 211;
	  public static final int REMOVE_GROUP                   = 212;
	  public static final int UPDATE_CONTACT_PERSONAL_INFO   = 213;
	  /**
	   * No id is assigned to 214; the numbering resumes at 215.
	   */
	  public static final int REGISTER_IOS_NOTIFICATION_SOUND= 215;
	  public static final int OPEN_INFO			             = 216;
	  public static final int OPEN_FRIEND_INFO               = 217;
	  public static final int GET_USER_SESSION_OBJECT        = 218;
	  public static final int REFRESH_CONTACT_AND_GROUPS_NEW = 219;
	  public static final int GET_USER_MOBILE_DEVICE_INFO    = 220;
	  /**
	   * Ids 221 and 222 handle validating and accepting a request to join a group.
	   */
	  public static final int GROUP_MEMBER_JOIN_VALIDATION   = 221;
	  public static final int ACCEPT_GROUP_MEMBER_JOIN       = 222;
}
