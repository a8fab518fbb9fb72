/*
 * Bean for one menu action: the id identifies it to the page, the text is its label, and disabled
 * and hidden are separate flags, so an action can be shown but not clickable.
 */
package com.eltetec.android.h5.model;

/**
 * 页面右上角的一个操作项，点击时以 id 调用页面的 EltetecApi.doAction
 */
public class Action {

    private String id;

    private String text;

    private boolean disabled;

    /**
     * Hidden actions are the ones ActionGroup.hasVisibleItem skips.
     */
    private boolean hidden;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
