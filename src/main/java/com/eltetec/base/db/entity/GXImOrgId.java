/*
 * Holds the two-part key of an organization, an org id and the tenant instance id, for GXImOrg to
 * embed as its composite key.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;

import java.io.Serializable;

/**
 * @Title: GXImOrgId.java
 * @Description: 机构信息的联合id
 *
 */
public class GXImOrgId implements Serializable{
    private String orgId;
    private String instanceId;
    
    public GXImOrgId(){}
    
    public GXImOrgId(String orgId, String instanceId) {
        super();
        this.orgId = orgId;
        this.instanceId = instanceId;
    }

    /**
     * The literal column names match the values of GXImOrg.INSTANCE_ID and GXImOrg.ORG_ID.
     */
    @Column("INSTANCE_ID")
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
    
    @Column("ORG_ID")
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
