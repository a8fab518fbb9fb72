/*
 * Serializable launch parameters for an H5 page: a URL, the instance, plugin and organization it
 * belongs to, launch options text, and whether to hide the title bar.
 */
package com.eltetec.android.model;

import java.io.Serializable;

public class GXH5PageParams implements Serializable{

    private String url;
    private String instanceId;
    private String pluginId;
    /**
     * Kept as opaque text; this class doesn't parse it.
     */
    private String launchOptions;
    private String orgId;
    //隐藏标题栏
    private boolean hiddenTitle;
    /**
     * Static, so it isn't part of the serialized state.
     */
    public static final String PLUGIN_LOGIN = "login";

    public boolean isHiddenTitle() {
        return hiddenTitle;
    }

    public void setHiddenTitle(boolean hiddenTitle) {
        this.hiddenTitle = hiddenTitle;
    }

    /**
     * Leaves every field null and hiddenTitle false until it is set.
     */
    public GXH5PageParams() {
    }

    /**
     * hiddenTitle isn't set here and stays false; call setHiddenTitle after construction.
     */
    public GXH5PageParams(String url, String instanceId, String pluginId, String launchOptions, String orgId) {
        this.url              = url;
        this.instanceId       = instanceId;
        this.pluginId         = pluginId;
        this.launchOptions    = launchOptions;
        this.orgId            = orgId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url              = url;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getLaunchOptions() {
        return launchOptions;
    }

    public void setLaunchOptions(String launchOptions) {
        this.launchOptions = launchOptions;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
