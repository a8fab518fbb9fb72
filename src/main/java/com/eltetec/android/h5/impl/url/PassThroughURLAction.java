/*
 * Shared stateless action that returns null rather than a response; it is what DevAppURLHandler
 * gives for http URLs.
 */
package com.eltetec.android.h5.impl.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.listener.URLAction;

public class PassThroughURLAction implements URLAction {

    public static final URLAction INSTANCE = new PassThroughURLAction();

    @Override
    public WebResourceResponse execute(GXClient gxClient, WebView webView) {
        return null;
    }
}
