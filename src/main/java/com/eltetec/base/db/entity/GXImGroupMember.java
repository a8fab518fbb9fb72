/*
 * Holds one member's settings in one group as a row of GX_GROUP_MEMBER. The key is a
 * GXImGroupMemberId, marked with @CompositeId. The group and member ID accessors reach into that
 * key object, so setId must be called before them. toGXGroupMember turns a row into the
 * GXGroupMember model.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXGroupMemberRole;
import com.eltetec.android.model.GXGroupMember;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.CompositeId;
import com.eltetec.base.db.annotations.Entity;

import java.io.Serializable;

@Entity(table = GXImGroupMember.TABLE_NAME)
public class GXImGroupMember implements Serializable {
	public static final String TABLE_NAME = "GX_GROUP_MEMBER";

	public static final String GROUP_REMARK = "GROUP_REMARK";
	public static final String NICK_NAME = "NICK_NAME";
	public static final String AVAILABLE= "AVAILABLE";
	public static final String ORG_ID = "ORG_ID";
	public static final String ORG_NAME = "ORG_NAME";
	public static final String ROLE = "ROLE";

	/**
	 * 群成员联合ID
	 */
	private GXImGroupMemberId id;

	/**
	 * 群备注
	 */
	private String groupRemark;
	/**
	 * 群昵称
	 */
	private String nickName;
	/**
	 * 当前用户是否在群里可用
	 */
	private Boolean available;
	/**
	 * 成员所在组织ID
	 */
	private String orgID;
	/**
	 * 成员所在组织名称
	 */
	private String orgName;
	/**
	 * 群角色
	 */
	private GXGroupMemberRole role;

	/**
	 * The key columns come from GXImGroupMemberId, not from this class.
	 */
	@CompositeId
	public GXImGroupMemberId getId() {
		return id;
	}

	/**
	 * 群备注
	 *
	 * @return 群备注
	 */
	@Column(GROUP_REMARK)
	public String getGroupRemark() {
		return groupRemark;
	}

	/**
	 * 群昵称
	 *
	 * @return 群昵称
	 */
	@Column(NICK_NAME)
	public String getNickName() {
		return nickName;
	}

	/**
	 * 当前用户在群里是否可用
	 *
	 * @return 当前用户在群里是否可用
	 */
	@Column(AVAILABLE)
	public Boolean getAvailable() {
		return available;
	}

	/**
	 * The field is spelled orgID, with the D in capitals. It maps to the ORG_ID column.
	 */
	@Column(ORG_ID)
	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	@Column(ORG_NAME)
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * 群角色
	 * @return 群角色
	 */
	@Column(ROLE)
	public GXGroupMemberRole getRole() {
		return role;
	}

	public void setRole(GXGroupMemberRole role) {
		this.role = role;
	}

	//******************************* setters *******************************//
	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public void setGroupRemark(String groupRemark) {
		this.groupRemark = groupRemark;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setId(GXImGroupMemberId id) {
		this.id = id;
	}

	/**
	 * These four methods delegate to the key object, so each throws NullPointerException while id
	 * is null.
	 */
	public String getGroupId(){
		return id.getGroupId();
	}

	public String getMemberId(){
		return id.getMemberId();
	}

	public void setGroupId(String groupId){
		id.setGroupId(groupId);
	}

	public void setMemberId(String memberId){
		id.setMemberId(memberId);
	}

	/**
	 * Needs id set. The available flag is not copied to the model.
	 */
	public GXGroupMember toGXGroupMember() {
		GXGroupMember gxGroupMember = new GXGroupMember();

		gxGroupMember.setGroupId(id.getGroupId());
		gxGroupMember.setMemberId(id.getMemberId());
		gxGroupMember.setGroupRemark(groupRemark);
		gxGroupMember.setNickName(nickName);
		gxGroupMember.setOrgID(orgID);
		gxGroupMember.setOrgName(orgName);
		gxGroupMember.setRole(role);

		return gxGroupMember;
	}
}
