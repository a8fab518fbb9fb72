/*
 * No-op implementation of all four ImageListener callbacks, so a subclass overrides only the
 * events it needs, for example just onLoadingComplete when passed to GlideRequest's listener
 * overloads.
 */
package com.eltetec.app.utils.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An ImageListener with empty callbacks; override only the ones needed.
 */
public class SimpleImageListener implements ImageListener {

    @Override
    public void onLoadingStarted(String imgUrl, View imageView) {
    }

    @Override
    public void onLoadingFailed(String imgUrl, View imageView, Exception e) {
    }

    @Override
    public void onLoadingComplete(String imgUrl, View imageView, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imgUrl, View imageView) {
    }
}
