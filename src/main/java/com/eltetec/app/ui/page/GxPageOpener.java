/*
 * Strategy GxPageMgr picks per GxPageType to launch an item's page.
 */
package com.eltetec.app.ui.page;

import android.app.Activity;

import com.eltetec.app.ui.AppUIItem;

/** 打开页面接口 */
public interface GxPageOpener {

    void open(Activity activity, AppUIItem appUIItem);

}
