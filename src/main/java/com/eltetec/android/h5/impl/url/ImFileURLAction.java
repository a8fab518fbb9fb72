/*
 * Serves an IM file by id: the id string is parsed as a UUID, the connection service maps it to a
 * File, and the file is streamed as image/jpg when Drawable.createFromPath can decode it and as *
 * otherwise.
 */
package com.eltetec.android.h5.impl.url;

import android.graphics.drawable.Drawable;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.listener.URLAction;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class ImFileURLAction implements URLAction {

    private String fileId;

    public ImFileURLAction(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public WebResourceResponse execute(GXClient gxClient, WebView webView) {
        try {
            UUID fid = UUID.fromString(fileId);
            if (fid == null) {
                return new WebResourceResponse(null, null, null);
            }
            File file = gxClient.getGxService().getConnectionService().createImFileInputStream(fid);
            Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
            if (drawable != null) {
                return new WebResourceResponse("image/jpg", null, new ExceptionIgnoreInputStream(new FileInputStream(file)));
            } else {
                return new WebResourceResponse("*", null, new ExceptionIgnoreInputStream(new FileInputStream(file)));
            }
        } catch (Exception e) {
            // Any failure, including a malformed id that UUID.fromString rejects or a file that
            // can't be opened, returns a response with no type, encoding or body.
            return new WebResourceResponse(null, null, null);
        }
    }

}
