/*
 * Shows a user's avatar in an ImageView, using the GXAvatar cached by the contact manager.
 * setAvatar tries in-memory bytes first, then a thumbnail path loaded through GlideRequest, and
 * otherwise shows the default person icon. When no avatar record exists, it also asks the avatar
 * service to download one. getAvatar exposes the thumbnail path, and setHeadIcon loads that path
 * from a local file with Glide.
 */
package com.eltetec.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.app.R;
import com.eltetec.app.utils.imageloader.GlideRequest;

import java.io.File;

public class AvatarUtil {

    public static void setAvatar(String userId, final ImageView imageView) {

        GXAvatar avatar = GXClient.getInstance().getContactManager().getAvatar(userId);

        if (avatar == null) {
            // The download is only started here; this call still shows the default icon.
            GXClient.getInstance().getGxService().getAvatarService().downloadAvatarInvoke(userId);
            imageView.setImageResource(R.mipmap.icon_default_person);
        } else if (avatar.getAvatarBytes() != null && avatar.getAvatarBytes().length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(avatar.getAvatarBytes(), 0, avatar.getAvatarBytes().length);
            imageView.setImageBitmap(bitmap);
        } else if (TextUtils.isEmpty(avatar.getThumbPath())) {
            imageView.setImageResource(R.mipmap.icon_default_person);
        } else {  // 缩略图
            GlideRequest.getInstance().display(imageView, avatar.getThumbPath());
        }
    }

    public static String getAvatar(String userId) {
        GXAvatar avatar = GXClient.getInstance().getContactManager().getAvatar(userId);
        // Returns "" when no avatar record exists; otherwise returns the stored thumbnail path
        // unchanged.
        if (avatar != null) {
            return avatar.getThumbPath();
        }
        return "";
    }

    /**
     * 从头像缩略图路径加载图片并显示，路径为空时不做处理
     *
     * @param userId    用户ID
     * @param imageView 显示头像的控件
     */
    public static void setHeadIcon(String userId, final ImageView imageView) {
        String filePath = getAvatar(userId);
        if (!TextUtils.isEmpty(filePath)) {
            SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    imageView.setImageBitmap(resource);
                }
            };
            // Decodes the local file as a Bitmap and hands it to the target, which sets it on the
            // captured view.
            Glide.with(imageView.getContext()).load(new File(filePath)).asBitmap().into(simpleTarget);
        }
    }

}
