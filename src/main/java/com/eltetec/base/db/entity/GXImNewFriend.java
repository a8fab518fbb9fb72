/*
 * Stores a friend application as a row keyed by the applicant's user id. Name, remark, status,
 * type, unread flag, org, source type and extra info are each mapped to a column by their getter.
 * toGXFriendApply copies part of the row into the client model. Because USER_ID alone is the key,
 * every application from one user shares a single key value regardless of org.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXFriendApplyStatus;
import com.eltetec.android.enums.GXFriendApplyType;
import com.eltetec.android.enums.GXFriendSourceType;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

/**
 * @Title: GXImNewFriend.java
 * @Description: 新好友
 *
 */
@Entity(table = GXImNewFriend.TABLE_NAME)
public class GXImNewFriend implements Serializable {
	public static final String TABLE_NAME = "GX_IM_NEW_FRIEND";
	public static final String USER_ID = "USER_ID";
	public static final String USER_NAME = "USER_NAME";

	/**
	 * Backs applyRemark, which the client model receives as its remark.
	 */
	public static final String APPLY_REMARK = "APPLY_REMARK";
	public static final String APPLY_STATUS = "APPLY_STATUS";
	public static final String APPLY_TYPE = "APPLY_TYPE";
	public static final String APPLY_SOURCE_TYPE ="APPLY_SOURCE_TYPE";
	public static final String APPLY_ADD_INFO ="APPLY_ADD_INFO";
	public static final String UN_READ = "UN_READ";
	public static final String ORG_ID = "ORG_ID";

	private String userId;
	private String userName;
	private String applyRemark;
	private GXFriendApplyStatus status;
	private GXFriendApplyType type;
	/**
	 * Boxed, so a row without this value leaves it null rather than false.
	 */
	private Boolean unread;
	private String orgId;
	/**
	 * Source type and extra info are stored but not passed on by toGXFriendApply.
	 */
	private GXFriendSourceType sourceType;
	private String  addInfo;


	@Id(GXImNewFriend.USER_ID)
	public String getUserId() {
		return userId;
	}
	@Column(GXImNewFriend.USER_NAME)
	public String getUserName() {
		return userName;
	}
	@Column(GXImNewFriend.APPLY_REMARK)
	public String getApplyRemark() {
		return applyRemark;
	}
	@Column(GXImNewFriend.APPLY_STATUS)
	public GXFriendApplyStatus getStatus() {
		return status;
	}
	@Column(GXImNewFriend.APPLY_TYPE)
	public GXFriendApplyType getType() {
		return type;
	}
	@Column(GXImNewFriend.UN_READ)
	public Boolean getUnread() {
		return unread;
	}

	@Column(GXImNewFriend.ORG_ID)
    public String getOrgId() {
        return orgId;
    }
	@Column(GXImNewFriend.APPLY_SOURCE_TYPE)
    public GXFriendSourceType getSourceType() {
        return sourceType;
    }
	@Column(GXImNewFriend.APPLY_ADD_INFO)
    public String getAddInfo() {
        return addInfo;
    }
    public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setApplyRemark(String applyRemark) {
		this.applyRemark = applyRemark;
	}
	public void setStatus(GXFriendApplyStatus status) {
		this.status = status;
	}
	public void setType(GXFriendApplyType type) {
		this.type = type;
	}
	public void setUnread(Boolean unread) {
		this.unread = unread;
	}
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
    public void setSourceType(GXFriendSourceType sourceType) {
        this.sourceType = sourceType;
    }
    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }
    
    /**
     * Builds a new GXFriendApply from user id, name, remark, type, status and unread; org id,
     * source type and extra info stay behind in this entity.
     */
    public GXFriendApply toGXFriendApply(){
    	GXFriendApply apply = new GXFriendApply();
    	apply.setUserId(this.getUserId());
    	apply.setUserName(this.getUserName());
    	apply.setRemark(this.getApplyRemark());
    	apply.setApplyType(this.getType());
    	apply.setApplyStatus(this.getStatus());
    	// The field is read directly, which gives the same value as getUnread; a null stays null
    	// in the model.
    	apply.setUnread(this.unread);
    	return apply;
    }
	
}
