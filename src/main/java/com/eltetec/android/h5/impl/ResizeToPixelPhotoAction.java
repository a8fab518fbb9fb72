/*
 * PhotoAction that turns a photo file into a Bitmap through BitmapUtil.createImageThumbnail,
 * passing the maxBounds fixed at construction and false.
 */
package com.eltetec.android.h5.impl;

import android.graphics.Bitmap;

import com.eltetec.android.h5.listener.PhotoAction;
import com.eltetec.android.utils.BitmapUtil;

import java.io.File;

public class ResizeToPixelPhotoAction implements PhotoAction {

    private int maxBounds;

    public ResizeToPixelPhotoAction(int maxBounds) {
        this.maxBounds = maxBounds;
    }

    @Override
    public Bitmap handlePhoto(File file) {
        return BitmapUtil.createImageThumbnail(file.getAbsolutePath(), maxBounds, false);
    }

}
