/*
 * Records a handled notification as a row keyed by NOTIFICATION_ID, along with the ID of the
 * organization it belongs to.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

/**
 * The table name is written here as a literal, with no constant to match it.
 */
@Entity(table = "GX_HANDLED_NOTIFICATION")
public class GXHandledNotification implements Serializable {

	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String ORG_ID = "ORG_ID";

	/**
	 * 通知ID
	 */
	private String id;

	/**
	 * 组织ID
	 */
	private String orgId;

	private String orgInstanceId;

	/**
	 * 获取通知ID
	 * 
	 * @return 通知ID
	 */
	@Id(NOTIFICATION_ID)
	public String getId() {
		return id;
	}

	/**
	 * 获取组织ID
	 * 
	 * @return 组织ID
	 */
	@Column(ORG_ID)
	public String getOrgId() {
		return orgId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
