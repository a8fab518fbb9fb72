/*
 * Serializable bean for one group apply or invite record: the user, the group, a remark,
 * GXGroupApplyStatus and GXGroupApplyType enums and an unread flag. The enum fields have no
 * default and stay null until set.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXGroupApplyStatus;
import com.eltetec.android.enums.GXGroupApplyType;
import java.io.Serializable;

/**
 * 入群申请或邀请
 */
public class GXGroupApply implements Serializable {

    private String userId;
    private String userName;
    private String groupId;
    private String groupName;
    private String remark;
    private GXGroupApplyStatus applyStatus;
    private GXGroupApplyType applyType;
    /**
     * Kept as a Boolean so absent and false stay distinct in the field, even though isUnread
     * reports both as false.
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public GXGroupApplyStatus getApplyStatus() {
        return applyStatus;
    }

    /**
     * No transition rules are enforced: any status, including null, can replace any other.
     */
    public void setApplyStatus(GXGroupApplyStatus applyStatus) {
        this.applyStatus = applyStatus;
    }

    public GXGroupApplyType getApplyType() {
        return applyType;
    }

    public void setApplyType(GXGroupApplyType applyType) {
        this.applyType = applyType;
    }

    // 未知（null）按已读处理
    public boolean isUnread() {
        // The && short-circuits, so a null flag is never unboxed and cannot throw
        // NullPointerException.
        return unread != null && unread;
    }

    public void setUnread(Boolean unread) {
        this.unread = unread;
    }

}
