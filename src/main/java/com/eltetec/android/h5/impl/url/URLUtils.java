/*
 * Wraps java.net.URI to classify a URL by scheme and read its host and path. A syntax error is
 * logged and leaves uri null, so isValid must be checked before any other method.
 */
package com.eltetec.android.h5.impl.url;

import com.eltetec.android.utils.LoggerUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class URLUtils {

    private URI uri;

    public URLUtils(String url){
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            LoggerUtil.w(e.getMessage(), e);
        }
    }

    public boolean isValid(){
        return uri != null;
    }

    public boolean isAppURL(){
        // The app and file schemes match ignoring case; http, https, local and im must be
        // lowercase.
        return "app".equalsIgnoreCase(uri.getScheme());
    }

    public boolean isFileURL(){
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    public boolean isHttpURL(){
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    public boolean isLocalURL(){
        return "local".equals(uri.getScheme());
    }

    public boolean isImURL(){
        return "im".equals(uri.getScheme());
    }

    public String getPath(){
        return uri.getPath();
    }

    public String getHost() {
        return uri.getHost();
    }
}
