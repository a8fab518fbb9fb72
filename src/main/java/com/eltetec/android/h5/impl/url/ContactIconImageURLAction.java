/*
 * Serves a contact's avatar for contact-icon and login-icon URLs, reading the avatar record for
 * the user id from the entity service. An existing avatar file is streamed as it is. When the
 * record has a path but the file is missing, the avatar service is asked to download it and the
 * default is returned for now. The default is the app icon from GXOptions.appIcon, re-encoded as
 * PNG.
 */
package com.eltetec.android.h5.impl.url;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXContactAvatar;
import com.eltetec.base.service.GXAvatarService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ContactIconImageURLAction implements URLAction {

    private String userId;

    /**
     * Package-private, so only code in this package, such as DevAppURLHandler, creates it.
     */
    ContactIconImageURLAction(String userId) {
        this.userId = userId;
    }

    @Override
    public WebResourceResponse execute(GXClient gxClient, WebView webView) {
        GXContactAvatar contactAvatar;
        GXAvatar icon = null;
        try {
            contactAvatar = gxClient.getGxService().getEntityService().
                    get(GXContactAvatar.class, userId);
            if (contactAvatar != null) {
                icon = contactAvatar.toGXAvatar();
            }
        } catch (PersistException e) {
            // A lookup failure is only logged and is then handled like a missing record, falling
            // back to the default icon.
            e.printStackTrace();
        }
        if (icon == null || TextUtils.isEmpty(icon.getAvatarPath())) {
            return getDefaultIcon();
        } else {
            String fileName = icon.getAvatarPath();
            if (GXStringUtils.isEmpty(fileName)) {
                return getDefaultIcon();
            }
            File path = new File(fileName);
            if (path.isFile() && path.exists()) {
                try {
                    InputStream is = new FileInputStream(path);
                    return new WebResourceResponse("image/jpg", null, is);
                } catch (FileNotFoundException e) {
                    return getDefaultIcon();
                }
            } else {
                // Only this branch starts a download; a missing record or an empty path returns
                // the default without one.
                GXAvatarService avatarService = gxClient.getGxService().getAvatarService();
                if (userId != null && !TextUtils.isEmpty(userId)) {
                    avatarService.downloadAvatarInvoke(userId);
                }
                return getDefaultIcon();
            }
        }
    }

    private WebResourceResponse getDefaultIcon() {
        // GXOptions.appIcon must be a BitmapDrawable, or this cast throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) GXOptions.appIcon;
        Bitmap bitmap = drawable.getBitmap();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                bos);

        return new WebResourceResponse("image/jpg", null, new ByteArrayInputStream(bos.toByteArray()));
    }
}
