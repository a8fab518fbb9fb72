/*
 * Holds one group's details as a row of GX_GROUP_INFO, keyed by GROUP_ID. Each annotated getter
 * binds a property to a column named by a constant. toGXGroup turns a loaded row into the GXGroup
 * model. The boxed Integer and Boolean fields let a row leave size, join policy and availability
 * unset.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXGroupType;
import com.eltetec.android.model.GXGroup;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;
import java.util.Date;

@Entity(table = GXImGroup.TABLE_NAME)
public class GXImGroup implements Serializable {
	public static final String TABLE_NAME = "GX_GROUP_INFO";

	public static final String GROUP_ID = "GROUP_ID";
	public static final String GROUP_NAME = "GROUP_NAME";
	public static final String TYPE = "TYPE";
	public static final String REMARK = "REMARK";
	public static final String CREATE_DATE = "CREATE_DATE";
	public static final String GROUP_SIZE = "GROUP_SIZE";
	public static final String ORG_ID = "ORG_ID";
	/**
	 * The column keeps the "IS_" prefix, but its getter and setter are named getJoinNeedAdminAllow
	 * and setJoinNeedAdminAllow.
	 */
	public static final String IS_JOIN_NEED_ADMIN_ALLOW = "IS_JOIN_NEED_ADMIN_ALLOW";
	public static final String ADMIN_ID = "ADMIN_ID";
	public static final String CREATOR_ID= "CREATOR_ID";
	public static final String AVAILABLE= "AVAILABLE";

	/**
	 * 群ID
	 */
	private String id;
	/**
	 * 群名称
	 */
	private String name;
	/**
	 * 群类型
	 */
	private GXGroupType type;
	/**
	 * 群简介
	 */
	private String remark;
	/**
	 * 创建日期
	 */
	private Date createDate;
	/**
	 * 群大小
	 */
	private Integer groupSize;
	/**
	 * 所属组织ID
	 */
	private String orgId;
	/**
	 * 是否进群需要管理员允许
	 */
	private Boolean isJoinNeedAdminAllow;
	/**
	 * 管理员ID
	 */
	private String adminId;
	/**
	 * 创建人ID
	 */
	private String creatorId;
	/**
	 * 群是否有效
	 */
	private Boolean available;

	/**
	 * The group's id property is the key column GROUP_ID.
	 */
	@Id(GROUP_ID)
	public String getId() {
		return id;
	}

	/**
	 * 群名称
	 *
	 * @return 群名称
	 */
	@Column(GROUP_NAME)
	public String getName() {
		return name;
	}

	/**
	 * 群类型
	 *
	 * @return 群类型
	 */
	@Column(TYPE)
	public GXGroupType getType() {
		return type;
	}

	/**
	 * 群简介
	 *
	 * @return 群简介
	 */
	@Column(REMARK)
	public String getRemark() {
		return remark;
	}

	/**
	 * 创建日期
	 *
	 * @return 创建日期
	 */
	@Column(CREATE_DATE)
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * The size is a boxed Integer, so a null stays null here and is passed to GXGroup as is.
	 */
	@Column(GROUP_SIZE)
	public Integer getGroupSize() {
		return groupSize;
	}

	/**
	 * 所属组织ID
	 *
	 * @return 所属组织ID
	 */
	@Column(ORG_ID)
	public String getOrgId() {
		return orgId;
	}

	@Column(IS_JOIN_NEED_ADMIN_ALLOW)
	public Boolean getJoinNeedAdminAllow() {
		return isJoinNeedAdminAllow;
	}

	/**
	 * 群管理员ID
	 * @return 群管理员ID
	 */
	@Column(ADMIN_ID)
	public String getAdminId() {
		return adminId;
	}

	/**
	 * 群创建人ID
	 * @return 群创建人ID
	 */
	@Column(CREATOR_ID)
	public String getCreatorId() {
		return creatorId;
	}

	/**
	 * 群是否有效
	 * @return  true:有效 false:无效
	 */
	@Column(AVAILABLE)
	public Boolean getAvailable() {
		return available;
	}

	//******************************* setters *******************************//

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(GXGroupType type) {
		this.type = type;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setGroupSize(Integer groupSize) {
		this.groupSize = groupSize;
	}

	/**
	 * The parameter has no "is" prefix, but it fills the isJoinNeedAdminAllow field.
	 */
	public void setJoinNeedAdminAllow(Boolean joinNeedAdminAllow) {
		isJoinNeedAdminAllow = joinNeedAdminAllow;
	}

	/**
	 * Copies all eleven stored properties one to one, with no defaults. Null values pass through
	 * unchanged.
	 */
	public GXGroup toGXGroup() {
		GXGroup gxGroup = new GXGroup();
		gxGroup.setAdminId(adminId);
		gxGroup.setCreateDate(createDate);
		gxGroup.setCreatorId(creatorId);
		gxGroup.setId(id);
		gxGroup.setGroupSize(groupSize);
		gxGroup.setJoinNeedAdminAllow(isJoinNeedAdminAllow);
		gxGroup.setName(name);
		gxGroup.setOrgId(orgId);
		gxGroup.setRemark(remark);
		gxGroup.setType(type);
		gxGroup.setAvailable(available);

		return gxGroup;
	}
}
