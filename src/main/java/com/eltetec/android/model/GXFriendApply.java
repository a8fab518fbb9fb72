/*
 * Serializable friend request with user id and name, remark, extra info, status, type and source
 * enums, and a three-state unread flag. All accessors are plain except isUnread, which turns the
 * stored Boolean into a primitive.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXFriendApplyStatus;
import com.eltetec.android.enums.GXFriendApplyType;
import com.eltetec.android.enums.GXFriendSourceType;
import java.io.Serializable;

/**
 * 好友申请
 */
public class GXFriendApply implements Serializable {

    private String userId;
    private String userName;
    private String remark;
    private String addInfo;
    /**
     * Left null until set; no default status is assigned.
     */
    private GXFriendApplyStatus applyStatus;
    private GXFriendApplyType applyType;
    private GXFriendSourceType sourceType;
    /**
     * Boxed Boolean so "unknown" can be stored; no getter returns the raw value.
     */
    private Boolean unread;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public GXFriendApplyStatus getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(GXFriendApplyStatus applyStatus) {
        this.applyStatus = applyStatus;
    }

    public GXFriendApplyType getApplyType() {
        return applyType;
    }

    public void setApplyType(GXFriendApplyType applyType) {
        this.applyType = applyType;
    }

    public GXFriendSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(GXFriendSourceType sourceType) {
        this.sourceType = sourceType;
    }

    // 未知（null）按已读处理
    public boolean isUnread() {
        // null → false, FALSE → false, TRUE → true; callers can't tell unknown from read.
        return unread != null && unread;
    }

    /**
     * Accepts null, which isUnread later reports as false.
     */
    public void setUnread(Boolean unread) {
        this.unread = unread;
    }

}
