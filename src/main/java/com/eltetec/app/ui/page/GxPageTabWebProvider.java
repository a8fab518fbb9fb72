/*
 * Treats the page id as a URL and wraps it in a WebViewFragment.
 */
package com.eltetec.app.ui.page;

import android.support.v4.app.Fragment;

import com.eltetec.app.ui.WebViewFragment;

public class GxPageTabWebProvider implements GxPageTabProvider {
    @Override
    public Fragment get(String url) {
        return WebViewFragment.getInstance(url);
    }
}
