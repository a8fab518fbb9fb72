/*
 * Holds the two-part key of a group membership, a group id paired with a member id. Each getter
 * names the column the persistence layer maps it to, and the class carries no table of its own.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;

import java.io.Serializable;

/**
 * @Title: GXImGroupMemberId.java
 * @Description: 群成员信息的联合id
 *
 */
public class GXImGroupMemberId implements Serializable{
    public final static String GROUP_ID = "GROUP_ID";
    public final static String MEMBER_ID = "MEMBER_ID";
    private String groupId;
    private String memberId;
    
    public GXImGroupMemberId(){}
    
    /**
     * Stores both ids exactly as given, nulls included.
     */
    public GXImGroupMemberId(String groupId, String memberId) {
        super();
        this.groupId = groupId;
        this.memberId = memberId;
    }

    @Column(GXImGroupMemberId.GROUP_ID)
    public String getGroupId() {
        return groupId;
    }

    @Column(GXImGroupMemberId.MEMBER_ID)
    public String getMemberId() {
        return memberId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
