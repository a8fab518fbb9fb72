/*
 * A plain serializable bean for one entry of a function list: string ids tying it to a plugin, an
 * instance and an org, display and launch strings, a menu id and name, an int order and a hide
 * flag. Every accessor reads or writes one field with no checks, so nulls and empty strings pass
 * through unchanged. Every field is a String or a primitive, so default Java serialization covers
 * the whole object.
 */
package com.eltetec.android.model;

import java.io.Serializable;

/**
 * 插件功能（功能列表中的一项）
 */
public class GXFunction implements Serializable {

    private String id;
    private String name;
    /**
     * pluginId and pluginName are stored on the function itself; nothing here keeps them in step
     * with any GXPlugins whose list holds this function.
     */
    private String pluginId;
    private String pluginName;
    private String instanceId;
    private String orgId;
    private String url;
    private String icon;
    private String launchOptions;
    private String menuId;
    private String menuName;
    private String activity;  // 原生功能对应的 Activity 类名
    private String pluginRootUrl;
    /**
     * Starts at 0 until setOrderTag is called; this bean never compares or sorts by it, so any
     * ordering is left to the code that reads it.
     */
    private int orderTag;
    /**
     * Primitive, so a function whose flag was never set reports isHide() as false rather than
     * null.
     */
    private boolean hide;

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

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLaunchOptions() {
        return launchOptions;
    }

    public void setLaunchOptions(String launchOptions) {
        this.launchOptions = launchOptions;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getPluginRootUrl() {
        return pluginRootUrl;
    }

    public void setPluginRootUrl(String pluginRootUrl) {
        this.pluginRootUrl = pluginRootUrl;
    }

    public int getOrderTag() {
        return orderTag;
    }

    public void setOrderTag(int orderTag) {
        this.orderTag = orderTag;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
