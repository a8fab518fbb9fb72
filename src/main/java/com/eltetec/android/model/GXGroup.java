/*
 * Serializable bean describing one group: string ids for the group, its org, creator and admin, a
 * GXGroupType, a creation Date, and wrapper-typed size and flags. The Integer and Boolean fields
 * keep null as a distinct value, meaning the field was never set. Only isAvailable folds that null
 * into false; the other getters hand it back unchanged.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXGroupType;
import java.io.Serializable;
import java.util.Date;

/**
 * 群组
 */
public class GXGroup implements Serializable {

    private String id;
    private String name;
    private String remark;
    private String orgId;
    private String creatorId;
    private String adminId;
    private GXGroupType type;
    /**
     * The Date reference is stored and returned as is, so changing the returned Date also changes
     * this group's value.
     */
    private Date createDate;
    private Integer groupSize;
    private Boolean joinNeedAdminAllow;
    private Boolean available;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public GXGroupType getType() {
        return type;
    }

    public void setType(GXGroupType type) {
        this.type = type;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Integer getGroupSize() {
        return groupSize;
    }

    public void setGroupSize(Integer groupSize) {
        this.groupSize = groupSize;
    }

    /**
     * Returns the raw Boolean, so unlike isAvailable a missing value comes back as null, and
     * unboxing it directly in an if would throw NullPointerException.
     */
    public Boolean getJoinNeedAdminAllow() {
        return joinNeedAdminAllow;
    }

    public void setJoinNeedAdminAllow(Boolean joinNeedAdminAllow) {
        this.joinNeedAdminAllow = joinNeedAdminAllow;
    }

    // 未知（null）按不可用处理
    public boolean isAvailable() {
        return available != null && available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

}
