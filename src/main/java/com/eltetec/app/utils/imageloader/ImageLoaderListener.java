/*
 * Abstraction over an image-loading backend. Callers pass an ImageView and a source, which may be
 * a URL string, a local File, a Uri or a drawable resource id, and the implementation fills the
 * view. Other overloads add a placeholder drawable, a target size, or an ImageListener for
 * progress callbacks. getBitmapSync is the one call that returns the Bitmap directly, and it
 * reports failure by throwing instead of through ImageListener.
 */
package com.eltetec.app.utils.imageloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

/**
 * Every display overload returns void, so results reach the caller only through the view itself or
 * through an ImageListener.
 */
public interface ImageLoaderListener {

    /**
     * 简单加载，带viewgroup的缩放模式
     * @param imageView
     * @param imageUrl
     */
    void display(ImageView imageView, String imageUrl);

    /**
     * 生成位图
     * @param imageUrl
     * @throws Exception
     * @return
     */
    Bitmap getBitmapSync(final String imageUrl) throws Exception;

    /**
     * 加载图片设置稳定-- 不会缩放
     * @param imageView
     * @param imageUrl
     */
    void displayNoScaleType(ImageView imageView, String imageUrl);

    /**
     * 加载本地图片
     * @param imageView
     * @param newFile
     */
    void display(ImageView imageView, File newFile);


    /**
     * uri 加载
     * @param imageView
     * @param imageUri
     */
    void display(ImageView imageView, Uri imageUri);

    /**
     * 根据图片资源id加载图片
     * @param iconIv
     * @param id
     */
    void display(ImageView iconIv, int id);

    /**
     * 加载图片到Imageview 使用异步线程完成
     * @param imageView
     * @param imageUrl
     * @param defaultDrawableId
     */
    void display(ImageView imageView, String imageUrl, int defaultDrawableId);

    /**
     * 以viewgroup的宽度、高度加载
     * @param imageView
     * @param imageUrl
     * @param width
     * @param height
     */
    void display(ImageView imageView, String imageUrl, int width, int height);

    /**
     * 加载
     * @param imageUrl
     * @param imageListener
     */
    void display(String imageUrl, ImageListener imageListener);

    /**
     * 加载图片到Imageview 使用异步线程完成
     * @param imageView
     * @param imageUrl
     * @param imageListener
     */
    void display(final ImageView imageView, String imageUrl, ImageListener imageListener);
}
