/*
 * Strategy GxPageMgr picks per GxPageType to turn a page id into a tab fragment.
 */
package com.eltetec.app.ui.page;

import android.support.v4.app.Fragment;

/**
 * tab页签接口
 */
public interface GxPageTabProvider {

    Fragment get(String pageId);
}
