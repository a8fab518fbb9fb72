package com.eltetec.android.h5.impl.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.android.h5.listener.URLHandler;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.service.GXPluginService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class ProdAppURLHandler implements URLHandler {

    private GXPluginService webAppService;
    private GXH5PageParams gxh5PageParams;

    public ProdAppURLHandler(GXPluginService webAppService, GXH5PageParams gxh5PageParams){
        this.webAppService = webAppService;
        this.gxh5PageParams = gxh5PageParams;
    }

    @Override
    public URLAction handleURL(String url, boolean loadOutSiteLink) {

        // A URL that fails to parse leaves URLUtils without a URI, so isValid has to come before
        // any other URLUtils call.
        URLUtils urlUtils = new URLUtils(url);

        if (!urlUtils.isValid()){
            return NotFoundURLAction.INSTANCE;
        }

        if (urlUtils.isAppURL()){
            return new AppURLAction(urlUtils.getPath());
        } else if (urlUtils.isHttpURL()){
            return PassThroughURLAction.INSTANCE;
        } else if (urlUtils.isLocalURL()){
            if (urlUtils.getHost().equals(CAPTURE_IMAGE_HOST)){
                return new CaptureImageURLAction(urlUtils.getPath());
            } else if (urlUtils.getHost().equals(CONTACT_ICON_HOST) || urlUtils.getHost().equals(LOGIN_ICON_HOST)){
                String path = urlUtils.getPath();
                if (GXStringUtils.isEmpty(path)){
                    return NotFoundURLAction.INSTANCE;
                }
                if (path.startsWith("/")){
                    path = path.substring(1);
                }
                return new ContactIconImageURLAction(path);
            } else if (urlUtils.getHost().equals(QR_CODE_HOST)) {
                return new QrCodeImageURLAction(urlUtils.getPath());
            } else if (urlUtils.getHost().equals(CIRCLE_CONTACT_ICON)) {
                String path = urlUtils.getPath();
                if (GXStringUtils.isEmpty(path)){
                    return NotFoundURLAction.INSTANCE;
                }
                if (path.startsWith("/")){
                    path = path.substring(1);
                }
                return new CircleContactIconURLAction(path);
            } else if (urlUtils.getHost().equals(PHOTO_PATH)) {
                String path = urlUtils.getPath();
                if (GXStringUtils.isEmpty(path)){
                    return NotFoundURLAction.INSTANCE;
                }
                if (path.startsWith("/")){
                    path = path.substring(1);
                }
                return new AbsPathAction(path, true);
            } else if (urlUtils.getHost().equals(FILE_PATH)) {
                String path = urlUtils.getPath();
                if (GXStringUtils.isEmpty(path)){
                    return NotFoundURLAction.INSTANCE;
                }
                if (path.startsWith("/")){
                    path = path.substring(1);
                }
                return new AbsPathAction(path, false);
            } else {
                return NotFoundURLAction.INSTANCE;
            }

        } else if (urlUtils.isImURL()){
            // im: URLs get the same empty check and single leading-slash strip.
            String path = urlUtils.getPath();
            if (GXStringUtils.isEmpty(path)){
                return NotFoundURLAction.INSTANCE;
            }
            if (path.startsWith("/")){
                path = path.substring(1);
            }
            return new ImFileURLAction(path);
        } else {
            return NotFoundURLAction.INSTANCE;
        }

    }

    @Override
    public String getAppURL(GXH5PageParams gxh5PageParams, String url) {

        // An empty url gives the plugin's index.html. http, mailto: and tel: URLs come back
        // unchanged, and anything else is joined under <root>/<pluginId>. The argument
        // gxh5PageParams is used here, not the field.
        if (GXStringUtils.isEmpty(url)){
            return "file://" + webAppService.getProdPluginsRoot(gxh5PageParams) + "/"
                    + gxh5PageParams.getPluginId() + "/index.html";
        } else if (url.startsWith("http") || url.startsWith("mailto:") || url.startsWith("tel:")){
            return url;
        } else if (url.startsWith("/")){
            return "file://" + webAppService.getProdPluginsRoot(gxh5PageParams) + "/"
                    + gxh5PageParams.getPluginId() + url;
        } else {
            return "file://" + webAppService.getProdPluginsRoot(gxh5PageParams) + "/"
                    + gxh5PageParams.getPluginId() + "/" + url;
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The trailing
     * separator on the base keeps /root from matching a sibling such as /root2, and the second
     * test accepts the base directory itself. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = file.getCanonicalPath();
            return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private class AppURLAction implements URLAction {

        private String path;

        private AppURLAction(String path){
            this.path = path;
        }

        @Override
        public WebResourceResponse execute(GXClient gxClient, WebView webView) {

            String rootPath = webAppService.getProdPluginsRoot(gxh5PageParams);
            // getPath starts with a slash, so the joined string holds a doubled separator, which
            // File normalises. A directory is served through its index.html.
            String filePath = rootPath + "/" + path;
            LoggerUtil.i("execute: filePath = " + filePath);
            File file = new File(filePath);
            if (file.isDirectory()){
                file = new File(file.getAbsolutePath() + "/" + "index.html");
            }
            // The content type comes from the file name only; unknown extensions fall back to
            // text/html.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime == null){
                mime = "text/html";
            }

            // A path that resolves outside the root, for example through ../ segments, and a
            // missing file both yield a response with a null body instead of an exception.
            if (!isInsideDirectory(new File(rootPath + "/"), file) || !file.exists()){
                return new WebResourceResponse(mime,
                        "UTF-8", null);
            }

            InputStream is;

            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return new WebResourceResponse(mime,
                        "UTF-8", null);
            }

            // The stream is not closed here; it travels inside the response for the WebView to
            // read.
            return new WebResourceResponse(mime,
                    "UTF-8", new ExceptionIgnoreInputStream(is));
        }
    }
}
