/*
 * Stores a group-join notice as a row: the user it concerns, the group's id and name, remark,
 * apply status and type, org and an unread flag, each mapped to a column by its getter. USER_ID is
 * the only key and GROUP_ID is an ordinary column, so notices for one user about different groups
 * share a key value. toGXGroupApply copies the row into the client model.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXGroupApplyStatus;
import com.eltetec.android.enums.GXGroupApplyType;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

/**
 * @Title: GXImNewGroup.java
 * @Description: 群通知新加群
 *
 */
@Entity(table = GXImNewGroup.TABLE_NAME)
public class GXImNewGroup implements Serializable {

	public static final String TABLE_NAME = "GX_IM_NEW_GROUP";
	public final static String USER_ID = "USER_ID";
	public final static String USER_NAME = "USER_NAME";
	public final static String APPLY_REMARK = "APPLY_REMARK";
	public static final String APPLY_STATUS = "APPLY_STATUS";
	public static final String APPLY_TYPE = "APPLY_TYPE";
	public static final String UN_READ = "UN_READ";
	
	/**
	 * Org id is stored with the notice but not copied by toGXGroupApply.
	 */
	public static final String ORG_ID = "ORG_ID";
	
	/**
	 * Group id and name are plain columns, not part of the key.
	 */
	public static final String GROUP_ID = "GROUP_ID";
	public static final String GROUP_NAME = "GROUP_NAME";

	private String userId;
	private String userName;
	private String applyRemark;
	private String groupId;
	private String groupName;
	private GXGroupApplyStatus status;
	private GXGroupApplyType type;
	private String orgId;
	private Boolean unread;//是否已读
	
	@Id(USER_ID)
	public String getUserId() {
		return userId;
	}
	@Column(USER_NAME)
	public String getUserName() {
		return userName;
	}
	@Column(APPLY_REMARK)
	public String getApplyRemark() {
		return applyRemark;
	}
	@Column(GROUP_ID)
	public String getGroupId() {
		return groupId;
	}
	@Column(GROUP_NAME)
	public String getGroupName() {
	    return groupName;
	}
	
	@Column(APPLY_STATUS)
	public GXGroupApplyStatus getStatus() {
		return status;
	}
	@Column(APPLY_TYPE)
	public GXGroupApplyType getType() {
		return type;
	}
	@Column(ORG_ID)
	public String getOrgId() {
		return orgId;
	}
	
	@Column(UN_READ)
    public Boolean getUnread() {
        return unread;
    }
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
	    this.groupName = groupName;
	}
	
	public void setApplyRemark(String applyRemark) {
		this.applyRemark = applyRemark;
	}
	public void setStatus(GXGroupApplyStatus status) {
		this.status = status;
	}
	public void setType(GXGroupApplyType type) {
		this.type = type;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	
	public void setUnread(Boolean unread) {
        this.unread = unread;
    }
	
	/**
	 * Copies every stored field except orgId into a new GXGroupApply; applyRemark becomes the
	 * model's remark.
	 */
	public GXGroupApply toGXGroupApply(){
		GXGroupApply apply = new GXGroupApply();
		apply.setUserId(this.getUserId());
		apply.setUserName(this.getUserName());
		// Group id and name are read from the fields directly; the getters return the same values.
		apply.setGroupId(this.groupId);
		apply.setGroupName(this.groupName);
		apply.setRemark(this.getApplyRemark());
		apply.setApplyType(this.getType());
		apply.setApplyStatus(this.getStatus());
		// A null unread flag passes through unchanged.
		apply.setUnread(this.unread);
		return apply;
	}

	
}
