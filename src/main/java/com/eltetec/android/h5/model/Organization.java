/*
 * Bean of three strings for one organization; nothing is checked, so any field can be null when it
 * is handed back.
 */
package com.eltetec.android.h5.model;

/**
 * 返回给页面的组织信息（getOrganizations）
 */
public class Organization {

    private String orgId;

    private String orgName;

    private String instance;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }
}
