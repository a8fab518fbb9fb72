/*
 * Selects which list GxPageMgr.getItems returns: tab, settings or top-right menu entries.
 */
package com.eltetec.app.ui.constants;

public enum GxPageItemLocation {

    /**
     * tab页签
     */
    TAB,

    /**
     * 系统设置
     */
    SETTING,

    /**
     * 主页面右上角菜单
     */
    TOP_RIGHT_MENU;
}
