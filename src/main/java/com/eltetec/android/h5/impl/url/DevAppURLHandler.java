package com.eltetec.android.h5.impl.url;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.android.h5.listener.URLHandler;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.base.service.GXPluginService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public class DevAppURLHandler implements URLHandler {

    private GXPluginService webAppService;

    public DevAppURLHandler(GXPluginService webAppService) {
        this.webAppService = webAppService;
    }

    @Override
    public URLAction handleURL(String url, boolean loadOutSiteLink) {
        URLUtils utils = new URLUtils(url);
        if (!utils.isValid()) {
            return NotFoundURLAction.INSTANCE;
        }
        if (utils.isAppURL()) {
            return new AppURLAction(utils.getPath());
        } else if (utils.isHttpURL()) {
            // http URLs are passed through, with the same result for either value of
            // loadOutSiteLink.
            if (loadOutSiteLink) {
                return PassThroughURLAction.INSTANCE;
            } else {
                return PassThroughURLAction.INSTANCE;
            }
        } else if (utils.isLocalURL()) {
            // Local URLs choose their action by host. capture and qr-code get the path unchanged,
            // while the other hosts reject an empty path with NotFoundURLAction and drop one
            // leading slash, so /abc becomes abc.
            if (utils.getHost().equals("capture")) {
                return new CaptureImageURLAction(utils.getPath());
            } else if (utils.getHost().equals("contact-icon") || utils.getHost().equals("login-icon")) {
                String path = utils.getPath();
                if (GXStringUtils.isEmpty(path)) {
                    return NotFoundURLAction.INSTANCE;
                }
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                return new ContactIconImageURLAction(path);
            } else if (utils.getHost().equals("qr-code")) {
                return new QrCodeImageURLAction(utils.getPath());
            } else if (utils.getHost().equals("circle-contact-icon")) {
                String path = utils.getPath();
                if (GXStringUtils.isEmpty(path)) {
                    return NotFoundURLAction.INSTANCE;
                }
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                return new CircleContactIconURLAction(path);
            } else if (utils.getHost().equals("photo-path")) {
                String path = utils.getPath();
                if (GXStringUtils.isEmpty(path)) {
                    return NotFoundURLAction.INSTANCE;
                }
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                return new AbsPathAction(path, true);
            } else if (utils.getHost().equals("file-path")) {
                String path = utils.getPath();
                if (GXStringUtils.isEmpty(path)) {
                    return NotFoundURLAction.INSTANCE;
                }
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                return new AbsPathAction(path, false);
            } else {
                return NotFoundURLAction.INSTANCE;
            }
        } else if (utils.isImURL()) {
            // IM URLs carry a file id as their path, which ImFileURLAction parses as a UUID once
            // the leading slash is removed.
            String path = utils.getPath();
            if (GXStringUtils.isEmpty(path)) {
                return NotFoundURLAction.INSTANCE;
            }
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            return new ImFileURLAction(path);
        } else {
            return NotFoundURLAction.INSTANCE;
        }
    }

    @Override
    public String getAppURL(GXH5PageParams pageParams, String url) {
        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("mailto:") || url.startsWith("tel:"))) {
            return url;
        }
        if (!GXStringUtils.isEmpty(GXOptions.DEV_REMOTE_URL)) {
            if (GXStringUtils.isEmpty(url)) {
                return GXOptions.DEV_REMOTE_URL;
            } else if (url.startsWith("/")) {
                return GXOptions.DEV_REMOTE_URL + url;
            } else if (url.startsWith("http")) {
                return url;
            } else {
                return GXOptions.DEV_REMOTE_URL + "/" + url;
            }
        } else {
            if (GXStringUtils.isEmpty(url)) {
                return "app:///" + pageParams.getPluginId() + "/index.html";
            } else if (url.startsWith("/")) {
                return "app:///" + pageParams.getPluginId() + url;
            } else {
                return "app:///" + pageParams.getPluginId() + "/" + url;
            }
        }
    }

    private class AppURLAction implements URLAction {
        private String path;

        private AppURLAction(String path) {
            this.path = path;
        }

        @Override
        public WebResourceResponse execute(GXClient gxClient, WebView webView) {
            //优先从开发目录读取
            File file = new File(webAppService.getDevPluginsRootPath() + File.separator + path);
            // A file under the dev plugins root overrides the one under the plugins root; the
            // plugins root is tried only when the dev copy is missing.
            if (!file.exists()) {
                file = new File(webAppService.getPluginsRoot() + File.separator + path);
            }
            // A directory path serves its index.html, so a path naming a plugin folder returns
            // that folder's index.html.
            if (file.isDirectory()) {
                file = new File(file.getAbsolutePath() + "/index.html");
            }

            // The type is guessed from the final file name, after the index.html substitution; a
            // name the guess can't map is served as text/html, and UTF-8 is declared for every
            // type.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (mimeType == null) {
                mimeType = "text/html";
            }

            // A file still missing after both roots, or one that fails to open, gets a response
            // with the guessed type and no body.
            if (!file.exists()) {
                return new WebResourceResponse(mimeType, "UTF-8", null);
            } else {
                FileInputStream stream;
                try {
                    stream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return new WebResourceResponse(mimeType, "UTF-8", null);
                }
                return new WebResourceResponse(mimeType, "UTF-8", new ExceptionIgnoreInputStream(stream));
            }
        }
    }

}
