/*
 * Contract for turning a requested URL into a URLAction and a page URL into a full one. The
 * constants are the hosts recognised in local: URLs.
 */
package com.eltetec.android.h5.listener;

import com.eltetec.android.model.GXH5PageParams;

public interface URLHandler {

    String CAPTURE_IMAGE_HOST = "capture";
    String CONTACT_ICON_HOST = "contact-icon";
    String LOGIN_ICON_HOST = "login-icon";
    String QR_CODE_HOST = "qr-code";
    String CIRCLE_CONTACT_ICON = "circle-contact-icon";
    String PHOTO_PATH = "photo-path";
    String FILE_PATH = "file-path";

    URLAction handleURL(String url, boolean loadOutSiteLink);

    String getAppURL(GXH5PageParams gxh5PageParams, String url);

}
