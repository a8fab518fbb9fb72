/*
 * Serializable bean linking one member to one group: groupId plus memberId, a nickname and a
 * per-group remark, the member's org id and name, and a GXGroupMemberRole. Accessors store and
 * return values unchanged, with no checks.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXGroupMemberRole;
import java.io.Serializable;

/**
 * 群成员
 */
public class GXGroupMember implements Serializable {

    private String groupId;
    private String memberId;
    private String nickName;
    private String groupRemark;
    /**
     * The field and its accessors use the spelling orgID, not orgId as the other beans do, so
     * anything that maps this class by property name must use that spelling.
     */
    private String orgID;
    private String orgName;
    /**
     * Null until setRole is called, so a switch on getRole() must handle null first.
     */
    private GXGroupMemberRole role;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGroupRemark() {
        return groupRemark;
    }

    public void setGroupRemark(String groupRemark) {
        this.groupRemark = groupRemark;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public GXGroupMemberRole getRole() {
        return role;
    }

    public void setRole(GXGroupMemberRole role) {
        this.role = role;
    }
}
