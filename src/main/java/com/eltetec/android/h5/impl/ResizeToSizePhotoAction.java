/*
 * PhotoAction that turns a photo file into a Bitmap through BitmapUtil.resizeImage, passing the
 * bounds and square flag fixed at construction; one instance serves any number of files.
 */
package com.eltetec.android.h5.impl;

import android.graphics.Bitmap;

import com.eltetec.android.h5.listener.PhotoAction;
import com.eltetec.android.utils.BitmapUtil;

import java.io.File;

public class ResizeToSizePhotoAction implements PhotoAction {

    private int bounds;

    private boolean square;

    public ResizeToSizePhotoAction(int bounds, boolean square) {
        this.bounds = bounds;
        this.square = square;
    }

    @Override
    public Bitmap handlePhoto(File file) {
        return BitmapUtil.resizeImage(file.getAbsolutePath(), bounds, square);
    }

}
