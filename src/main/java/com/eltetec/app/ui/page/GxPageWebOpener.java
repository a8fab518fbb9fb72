/*
 * Opens a link item by passing its page string, used as the URL, to WebViewActivity.
 */
package com.eltetec.app.ui.page;

import android.app.Activity;

import com.eltetec.app.ui.AppUIItem;
import com.eltetec.app.ui.WebViewActivity;

public class GxPageWebOpener implements GxPageOpener {

    @Override
    public void open(Activity activity, AppUIItem appUIItem) {
        WebViewActivity.open(activity, appUIItem.getPage());
    }
}
