/*
 * Builds the WebResourceResponse for one URL, given the client and WebView.
 */
package com.eltetec.android.h5.listener;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;

public interface URLAction {

    WebResourceResponse execute(GXClient gxClient, WebView webView);
}
