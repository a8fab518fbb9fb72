/*
 * Serves a contact's avatar, cropped round through BitmapUtil.toRoundBitmap, as a PNG response for
 * circle-contact-icon URLs. The avatar comes from the contact manager and is used only when its
 * status is SET and its path names an existing file that decodes. Every other case, including a
 * failed rounding, returns the default avatar drawable rounded the same way, so the page gets an
 * image on each path.
 */
package com.eltetec.android.h5.impl.url;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.android.GXClient;
import com.eltetec.android.R;
import com.eltetec.android.enums.GXAvatarStatus;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.GXStringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class CircleContactIconURLAction implements URLAction {

    private String userId;

    public CircleContactIconURLAction(String userId) {
        this.userId = userId;
    }


    @Override
    public WebResourceResponse execute(GXClient gxClient, WebView webView) {
        GXAvatar icon = gxClient.getContactManager().getAvatar(userId);
        if (icon == null || icon.getStatus() != GXAvatarStatus.SET) {
            return getDefaultIcon(webView.getContext());
        }

        String fileName = icon.getAvatarPath();
        if (GXStringUtils.isEmpty(fileName)) {
            return getDefaultIcon(webView.getContext());
        }
        File path = new File(fileName);
        if (path.isFile() && path.exists()) {
            // Decoded through the same thumbnail call that ResizeToPixelPhotoAction makes, here
            // with a bound of 1024 * 1024 and false; a null result falls back to the default icon.
            Bitmap temp = BitmapUtil.createImageThumbnail(path.getAbsolutePath(), 1024 * 1024, false);
            if (temp == null) {
                return (getDefaultIcon(webView.getContext()));
            } else {
                Bitmap b = BitmapUtil.toRoundBitmap(temp);
                if (b != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is written so the bytes match the image/png type; the whole image is
                    // held in memory and served from a byte array rather than from the file.
                    b.compress(Bitmap.CompressFormat.PNG,
                            100, baos);
                    InputStream is = new ByteArrayInputStream(baos.toByteArray());
                    return new WebResourceResponse("image/png", null, is);
                } else {
                    return (getDefaultIcon(webView.getContext()));
                }
            }
        } else {
            return getDefaultIcon(webView.getContext());
        }
    }

    private WebResourceResponse getDefaultIcon(Context context) {
        Bitmap bitmap = BitmapUtil.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                bos);

        return new WebResourceResponse("image/png", null, new ByteArrayInputStream(bos.toByteArray()));
    }
}
