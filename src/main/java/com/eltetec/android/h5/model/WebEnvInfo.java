/*
 * Bean of seven strings describing a page's context: a plugin id, the user's id and name, and the
 * organization's id, instance, short name and full name. Every field starts null and is filled
 * only by its setter, so a getter returns null for anything never set.
 */
package com.eltetec.android.h5.model;

/**
 * 页面运行环境：当前插件、用户和组织，页面通过 getEnv 读取
 */
public class WebEnvInfo {

    private String pluginId;

    private String userId;

    private String userName;

    private String orgId;

    private String orgInstance;

    private String orgShortName;

    /**
     * orgShortName and orgName are stored separately; neither is derived from the other here.
     */
    private String orgName;

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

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

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgInstance() {
        return orgInstance;
    }

    public void setOrgInstance(String orgInstance) {
        this.orgInstance = orgInstance;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
