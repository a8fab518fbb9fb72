/*
 * Bean for one drop-down entry: id and value are fixed at construction, and only the selectable
 * flag can change afterwards.
 */
package com.eltetec.android.h5.view.droplist;

/**
 * 下拉列表的一项；不可选的项显示为灰色，点击无效
 */
public class DropItem {

    private String id;
    private String value;
    /**
     * Starts true, so an item stays selectable unless setSelectable(false) is called.
     */
    private boolean selectable = true;

    public DropItem(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
