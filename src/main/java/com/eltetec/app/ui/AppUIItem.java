/*
 * Plain holder for one UI entry: four string fields with getters and setters and no checks, so any
 * field stays null until it is set. It implements Serializable, so an instance can be passed whole
 * between components.
 */
package com.eltetec.app.ui;

import java.io.Serializable;

/**
 * One entry of raw/appui.xml: a tab, a top-right menu item or a setting item.
 * type is "native", "plugin" or "link"; page is read per type (a name, "pluginId:url" or a URL);
 * icon names a built-in icon (see GxPageMgr.getIcon).
 */
public class AppUIItem implements Serializable {

    private String name;
    private String type;
    private String page;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
