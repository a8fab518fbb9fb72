package com.eltetec.app.ui.constants;

/**
 * Where a page is shown: inside a tab, or as its own Activity.
 */
public enum GxPageEnvironment {

    /** tab页环境 */
    TAB,

    /** 非tab页环境, 可以是独立Activity 而且启动一个Activity */
    ACTIVITY;
}
