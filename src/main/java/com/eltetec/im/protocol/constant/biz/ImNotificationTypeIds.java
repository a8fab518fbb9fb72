/*
 * Notification type ids grouped by subject. Contacts use 11 to 18, groups 31 to 40, organisations
 * 51 to 53, and configuration or platform updates 71 to 73. A new type should go inside the band
 * for its subject.
 */
package com.eltetec.im.protocol.constant.biz;

public interface ImNotificationTypeIds {
	public static final int INIT_CONTACT = 11;
	public static final int ADD_CONTACT = 12;
	public static final int EDIT_CONTACT = 13;
	public static final int EDIT_CONTACT_PHOTO = 14;
	public static final int REMOVE_CONTACT=15;
	public static final int APPLY_FOR_ADD_CONTACT = 16;
	public static final int APPLY_FOR_ADD_CONTACT_THROUGH = 17;
	public static final int APPLY_FOR_ADD_CONTACT_FAIL=18;
	public static final int INIT_GROUP = 31;
	public static final int ADD_GROUP = 32;
	public static final int EDIT_GROUP = 33;
	public static final int REMOVE_GROUP = 34;
	public static final int ADD_GROUP_MEMBER = 35;
	public static final int EDIT_GROUP_MEMBER = 36;
	public static final int REMOVE_GROUP_MEMBER = 37;
	public static final int INVITE_FOR_JOIN_GROUP = 38;
	public static final int APPLY_FOR_JOIN_GROUP = 39;
	/**
	 * GROUP_MEMBER_LEAVE takes 40, the last value of the 31 to 40 group band.
	 */
	public static final int GROUP_MEMBER_LEAVE = 40;
	public static final int INIT_ORG = 51;
	public static final int ADD_ORG = 52;
	public static final int REMOVE_ORG = 53;
	/**
	 * 配置变更通知  
	 */
	public static final int FUNCTIONAL_CHANGES= 71;
	/**
	 * 更新平台
	 */
	public static final int PLUGIN_UPDATE = 72;
	/**
	 * 更新平台版本
	 */
	public static final int PLUGIN_VERSION_UPDATE = 73;
}
