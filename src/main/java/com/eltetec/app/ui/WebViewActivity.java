/*
 * Not an Activity itself: a static helper with a private constructor that wraps a URL in a
 * link-type AppUIItem and opens it through FragmentWrapperActivity.
 */
package com.eltetec.app.ui;

import android.app.Activity;

/**
 * 打开网页：以 link 类型的页面交给 FragmentWrapperActivity，由其中的 WebViewFragment 显示
 */
public class WebViewActivity {

    private WebViewActivity() {
    }

    public static void open(Activity activity, String url) {
        AppUIItem appUIItem = new AppUIItem();
        appUIItem.setType("link");
        appUIItem.setPage(url);
        FragmentWrapperActivity.open(activity, appUIItem);
    }
}
