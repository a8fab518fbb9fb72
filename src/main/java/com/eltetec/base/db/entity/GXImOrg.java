/*
 * Stores an organization row whose key is a GXImOrgId pairing the org id with its tenant instance
 * id, exposed through the @CompositeId getter, plus full and short names as columns.
 * toGXOrganization unpacks the key and names into the client model.
 */
package com.eltetec.base.db.entity;

import android.text.TextUtils;

import com.eltetec.android.model.GXOrganization;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.CompositeId;
import com.eltetec.base.db.annotations.Entity;

import java.io.Serializable;

/**
 * @Title: GXImOrg.java
 * @Description: 机构实体
 *
 */
@Entity(table = GXImOrg.TABLE_NAME)
public class GXImOrg implements Serializable{
    
    public final static String TABLE_NAME = "GX_ORG";
    /**
     * Column names for the two names stay private, while ORG_ID and INSTANCE_ID below are public.
     */
    private final static String FULL_NAME = "FULL_NAME";
    private final static String SHORT_NAME = "SHORT_NAME";
    
    
    /** 机构id字段(联合组件id) */
    public final static String ORG_ID = "ORG_ID";
    /** 机构所属租户字段 */
    public final static String INSTANCE_ID = "INSTANCE_ID";
    private GXImOrgId imOrgId;
    
    /** 机构名称 */
    private String fullName;
    
    /** 机构简称 */
    private String shortName;
    
    
    /**
     * Leaves the key null; toGXOrganization dereferences it, so it must be set through setOrgId
     * first.
     */
    public GXImOrg(){}

    /**
     * 构造机构信息
     * @param orgId 机构id
     * @param fullName 机构名称
     * @param shortName 机构简称
     * @param instanceId 租户id
     */
    public GXImOrg(String orgId, String fullName, String shortName, String instanceId) {
        imOrgId = new GXImOrgId(orgId, instanceId);
        this.fullName = fullName;
        // TextUtils.isEmpty is true for null and for a zero-length string, so either becomes "";
        // setShortName stores its value without this step.
        this.shortName = TextUtils.isEmpty(shortName)?"":shortName;
    }

    @CompositeId
    public GXImOrgId getOrgId() {
        return imOrgId;
    }

    public void setOrgId(GXImOrgId imOrgId) {
        this.imOrgId = imOrgId;
    }

    @Column(FULL_NAME)
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Column(SHORT_NAME)
    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
    
    public GXOrganization toGXOrganization(){
    	GXOrganization org = new GXOrganization();
    	org.setId(this.imOrgId.getOrgId());
    	org.setInstance(this.imOrgId.getInstanceId());
    	org.setName(this.fullName);
    	org.setShortName(this.shortName);
    	return org;
    }
    
    
}
