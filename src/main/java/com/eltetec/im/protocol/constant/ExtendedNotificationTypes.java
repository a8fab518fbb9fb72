/*
 * Integer codes for extended notification types: joining or leaving a company, and updates to
 * company, employee, group, web app and inter-enterprise data. The codes run from 100 through 108,
 * then 110.
 */
package com.eltetec.im.protocol.constant;

/**
 * Interface fields are implicitly public static final, so implementing classes can use these
 * constants unqualified.
 */
public interface ExtendedNotificationTypes {
	/**
	 * 人员加入企业
	 */
	public final static int NOTIFICATION_TYPE_JOIN_COMPANY = 100;

	/**
	 * 人员脱离企业
	 */
	public final static int NOTIFICATION_TYPE_LEAVE_COMPANY = 101;

	/**
	 * 更新公司员工信息
	 */
	public final static int NOTIFICATION_TYPE_UPDATE_COMPANY_USER = 102;

	/**
	 * 更新群扩展信息
	 */
	public final static int NOTIFICATION_TYPE_UPDATE_GROUP_EXT_INFO = 103;

	/**
	 * 更新公司信息
	 */
	public final static int NOTIFICATION_TYPE_UPDATE_COMPANY_INFO = 104;

	/**
	 * 更新集成应用服务器中的应用信息
	 */
	public final static int NOTIFICATION_TYPE_UPDATE_WEB_APP = 105;

	/**
	 * 删除集成应用服务器中的应用信息
	 */
	public final static int NOTIFICATION_TYPE_REMOVE_WEB_APP = 106;

	/**
	 * 更新互联网企业组织
	 */
	public final static int NOTIFICATION_TYPE_UPDATE_INTER_ENT_ORG = 107;

	/**
	 * 用户关联的互联网企业的权限信息发生变化
	 */
	public final static int NOTIFICATION_TYPE_UPDATE_USER_INTER_ENT_FUNCTION = 108;

	/**
	 * 更新企业信息的通知
	 */
	public final static int NOTIFICATION_TYPE_UPDATE_PC_COMPANY_INFO = 110;
}
