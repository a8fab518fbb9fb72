/*
 * Serves a file named by a path string as a WebView response, typed image/jpg when built for a
 * photo and * otherwise. DevAppURLHandler creates it for photo-path and file-path URLs.
 */
package com.eltetec.android.h5.impl.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.listener.URLAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class AbsPathAction implements URLAction {

    private String filePath;

    private boolean isPhoto;

    public AbsPathAction(String filePath, boolean isPhoto) {
        this.filePath = filePath;
        this.isPhoto = isPhoto;
    }

    @Override
    public WebResourceResponse execute(GXClient gxClient, WebView webView) {
        File file = new File(filePath);

        // Only an existing regular file is streamed; a directory or a missing path gets a response
        // of the same type with no body.
        if (file.isFile() && file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                if (isPhoto)
                    return new WebResourceResponse("image/jpg", null, new ExceptionIgnoreInputStream(is));
                else
                    return new WebResourceResponse("*", null, new ExceptionIgnoreInputStream(is));
            } catch (FileNotFoundException e) {
                // Opening can still fail after the checks, for instance if the file is removed in
                // between or can't be read, and then the same empty response is returned.
                if (isPhoto)
                    return new WebResourceResponse("image/jpg", null, null);
                else
                    return new WebResourceResponse("*", null, null);
            }
        } else {
            if (isPhoto)
                return new WebResourceResponse("image/jpg", null, null);
            else
                return new WebResourceResponse("*", null, null);
        }
    }
}
