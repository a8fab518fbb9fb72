/*
 * Keeps a contact's mobile number and a group name in table GX_NEW_FRIEND_CONTACTS. The mobile
 * number is the single-column key, so each number identifies one row.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

/**
 * 新好友联系人表
 * 
 */
@Entity(table = GXNewFriendContacts.TABLE_NAME)
public class GXNewFriendContacts implements Serializable {

	public static final String TABLE_NAME = "GX_NEW_FRIEND_CONTACTS";
	// 好友电话
	public static final String MOBILE = "MOBILE";
	// 好友分组名
	public static final String NAME = "GROUP_NAME";

	// 好友电话
	private String mobile;
	// 好友分组名
	private String name;
	
	@Id(value = MOBILE)
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * The name property is stored in column GROUP_NAME, not in a column called NAME.
	 */
	@Column(NAME)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
