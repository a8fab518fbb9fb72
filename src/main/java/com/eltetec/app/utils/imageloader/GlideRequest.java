/*
 * Implements ImageLoaderListener on top of Glide through one process-wide instance that init
 * creates and getInstance returns; getInstance returns null until init has run. Every request uses
 * the stored application context, not a caller's activity, so loads are not tied to any screen's
 * lifecycle. Most display overloads apply the default placeholder and error drawables set at init.
 * The listener variant instead hands the decoded bitmap to an ImageListener.
 */
package com.eltetec.app.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Image loading through Glide. init() must run first (GXApplication.onCreate); the placeholder
 * shows while loading and the error image when loading fails.
 */
public class GlideRequest implements ImageLoaderListener {

    /**
     * Each init call replaces it; getInstance returns whatever was set last.
     */
    private static GlideRequest instance;

    private Context context;
    private int placeholderId;
    private int errorId;

    private GlideRequest(Context context, int placeholderId, int errorId) {
        // Keeping the application context means no Activity is held in this static instance for
        // the life of the process.
        this.context = context.getApplicationContext();
        this.placeholderId = placeholderId;
        this.errorId = errorId;
    }

    public static void init(Context context, int placeholderId, int errorId) {
        instance = new GlideRequest(context, placeholderId, errorId);
    }

    public static GlideRequest getInstance() {
        return instance;
    }

    @Override
    public void display(ImageView imageView, String imageUrl) {
        Glide.with(context).load(imageUrl).placeholder(placeholderId).error(errorId).into(imageView);
    }

    @Override
    public Bitmap getBitmapSync(String imageUrl) throws Exception {
        // Blocks the calling thread until the full-size bitmap is decoded, so this must run off
        // the main thread. Load failures come back as the thrown exception.
        return Glide.with(context).load(imageUrl).asBitmap()
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
    }

    @Override
    public void displayNoScaleType(ImageView imageView, String imageUrl) {
        // dontTransform skips the fit or crop transformation that Glide would otherwise choose
        // from the ImageView's scale type.
        Glide.with(context).load(imageUrl).dontTransform().placeholder(placeholderId).error(errorId)
                .into(imageView);
    }

    @Override
    public void display(ImageView imageView, File newFile) {
        Glide.with(context).load(newFile).placeholder(placeholderId).error(errorId).into(imageView);
    }

    @Override
    public void display(ImageView imageView, Uri imageUri) {
        Glide.with(context).load(imageUri).placeholder(placeholderId).error(errorId).into(imageView);
    }

    @Override
    public void display(ImageView iconIv, int id) {
        // Loads by resource id get no placeholder or error drawable.
        Glide.with(context).load(id).into(iconIv);
    }

    @Override
    public void display(ImageView imageView, String imageUrl, int defaultDrawableId) {
        // The caller's drawable serves as both placeholder and error image, in place of the
        // defaults from init.
        Glide.with(context).load(imageUrl).placeholder(defaultDrawableId).error(defaultDrawableId)
                .into(imageView);
    }

    @Override
    public void display(ImageView imageView, String imageUrl, int width, int height) {
        // override decodes to the given pixel size instead of the size measured from the view.
        Glide.with(context).load(imageUrl).override(width, height).placeholder(placeholderId)
                .error(errorId).into(imageView);
    }

    @Override
    public void display(String imageUrl, ImageListener imageListener) {
        // With a null view, the bitmap reaches only the listener.
        display(null, imageUrl, imageListener);
    }

    /**
     * Loads the bitmap and hands it to the listener; the image view, when given, shows it.
     */
    @Override
    public void display(final ImageView imageView, final String imageUrl, final ImageListener imageListener) {
        // A SimpleTarget is not bound to a view, so the bitmap loads at its original size.
        // imageListener must be non-null, because every callback calls it without a check.
        Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                imageListener.onLoadingStarted(imageUrl, imageView);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imageListener.onLoadingFailed(imageUrl, imageView, e);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (imageView != null) {
                    // The bitmap is set directly, so the view gets no placeholder, error drawable
                    // or animation from Glide.
                    imageView.setImageBitmap(resource);
                }
                imageListener.onLoadingComplete(imageUrl, imageView, resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Glide calls onLoadCleared when it clears the request; it is reported to the
                // listener as a cancellation.
                imageListener.onLoadingCancelled(imageUrl, imageView);
            }
        });
    }
}
