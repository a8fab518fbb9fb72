/*
 * Serves a QR code image from the file service as an image/jpg response. The file comes from
 * createExtPhotoFile with the name given to the constructor. When it is not a regular file or
 * cannot be opened, the response has a null body, and no charset is set in any case.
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

public class QrCodeImageURLAction implements URLAction {

    private String fileName;

    public QrCodeImageURLAction(String fileName){
        this.fileName = fileName;
    }

    @Override
    public WebResourceResponse execute(GXClient gxClient, WebView webView) {
        GXFileService fileService = gxClient.getGxService().getFileService();

        File file = fileService.createExtPhotoFile(fileName);

        // isFile is also false for a missing file.
        if (!file.isFile() || !file.exists()){
            return new WebResourceResponse("image/jpg", null, null);
        }

        try {
            InputStream inputStream = new FileInputStream(file);
            return new WebResourceResponse("image/jpg", null, new ExceptionIgnoreInputStream(inputStream));
        } catch (FileNotFoundException e) {
            return new WebResourceResponse("image/jpg", null, null);
        }
    }
}
