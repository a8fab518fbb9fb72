/*
 * Callback interface that turns a photo file into a Bitmap.
 */
package com.eltetec.android.h5.listener;

import android.graphics.Bitmap;

import java.io.File;

public interface PhotoAction {

    public Bitmap handlePhoto(File photoFile);
}
