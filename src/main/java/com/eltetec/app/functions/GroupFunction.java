/*
 * Mutable holder for one function-grid row with no logic of its own: every field is set and read
 * directly, nothing is checked, and unset fields stay null, 0 or false, so a new row is type 0
 * with commonUse false until a setter changes them.
 */
package com.eltetec.app.functions;

import com.eltetec.android.model.GXFunction;

/**
 * One row of the function grid. type 0 is a function, 1 a menu title, 2 the divider that closes
 * a group. commonUse marks a function chosen for the common-use group.
 */
public class GroupFunction {
    private int type;
    private String title;
    private String menuId;
    private String pluginId;
    /**
     * Keeps the GXFunction reference exactly as passed to setFunction; the setter neither copies
     * nor checks it.
     */
    private GXFunction function;
    private boolean commonUse;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public GXFunction getFunction() {
        return function;
    }

    public void setFunction(GXFunction function) {
        this.function = function;
    }

    public boolean isCommonUse() {
        return commonUse;
    }

    public void setCommonUse(boolean commonUse) {
        this.commonUse = commonUse;
    }
}
