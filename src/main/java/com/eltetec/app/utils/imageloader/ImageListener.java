/*
 * Callback contract for one asynchronous image load. A loader reports the start, then its outcome,
 * each with the URL and the target view: failure with its exception, completion with the decoded
 * Bitmap, or cancellation.
 */
package com.eltetec.app.utils.imageloader;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageListener {

    /**
     * 开始加载
     * @param imgUrl
     * @param imageView
     */
    void onLoadingStarted(String imgUrl, View imageView);

    /**
     * 加载失败
     * @param imgUrl
     * @param imageView
     * @param e
     */
    void onLoadingFailed(String imgUrl, View imageView, Exception e);

    /**
     * 加载成功
     * @param imgUrl
     * @param imageView
     * @param loadedImage
     */
    void onLoadingComplete(String imgUrl, View imageView, Bitmap loadedImage);

    /**
     * 加载取消
     * @param imgUrl
     * @param imageView
     */
    void onLoadingCancelled(String imgUrl, View imageView);

}
