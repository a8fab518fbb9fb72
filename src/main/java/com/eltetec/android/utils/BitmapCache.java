/*
 * Decodes local images into thumbnails on a new thread for each cache miss and keeps the results
 * in a per-instance LruCache keyed by path, pixel limit and square flag. A cache hit calls the
 * callback at once on the caller's thread.
 */
package com.eltetec.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

/**
 * 在后台线程解码本地图片的缩略图并缓存在内存中，完成后通过 ImageCallback 通知
 */
public class BitmapCache {

    /**
     * 加载完成的回调，在后台线程（或命中缓存时在调用线程）中执行
     */
    public interface ImageCallback {
        void imageLoad(View imageView, Bitmap bitmap, String sourcePath);
    }

    private final Activity activity;
    // 最多缓存可用内存的 1/8
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are counted in bytes, so they match the byte budget taken from maxMemory().
            return value.getByteCount();
        }
    };

    public BitmapCache(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param maxNumOfPixels 缩略图最多的像素数
     * @param square         true 时裁成居中的正方形
     */
    public void displayBmp(final ImageView imageView, final String path, final int maxNumOfPixels,
                           final boolean square, final ImageCallback callback) {
        // For example "/sdcard/a.jpg", 40000 and true give the key "/sdcard/a.jpg_40000_true", so
        // the same path at another size or shape is cached separately.
        final String key = path + "_" + maxNumOfPixels + "_" + square;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            callback.imageLoad(imageView, cached, path);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtil.createImageThumbnail(path, maxNumOfPixels, square);
                // LruCache rejects null values, so a failed decode is not cached, and the callback
                // then receives a null bitmap.
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                // The result stays cached even when the activity is finishing and the callback is
                // skipped.
                if (!activity.isFinishing()) {
                    callback.imageLoad(imageView, bitmap, path);
                }
            }
        }, "BitmapCache").start();
    }
}
