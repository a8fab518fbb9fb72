/*
 * Serves a captured photo to the WebView: the file service turns the name from a capture URL into
 * a File, and an existing regular file is streamed as image/jpg.
 */
package com.eltetec.android.h5.impl.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.base.service.GXFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CaptureImageURLAction implements URLAction {

    private String fileName;

    public CaptureImageURLAction(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public WebResourceResponse execute(GXClient gxClient, WebView webView) {
        GXFileService fileService = gxClient.getGxService().getFileService();
        File path = fileService.createExtPhotoFile(fileName);
        // Any other outcome, a missing file or a failed open, returns an image/jpg response with
        // no body, so the type is the same on every path.
        if (path.isFile() && path.exists()) {
            try {
                InputStream is = new FileInputStream(path);
                return new WebResourceResponse("image/jpg", null, new ExceptionIgnoreInputStream(is));
            } catch (FileNotFoundException e) {
                return new WebResourceResponse("image/jpg", null, null);
            }
        }
        return new WebResourceResponse("image/jpg", null, null);
    }
}
