/*
 * with and load only store their arguments; get does all the work on the calling thread, in two
 * decode passes. Both files must be set before get is called, or srcFile is null.
 */
package com.eltetec.android.h5.view.photo.zip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按边长缩小采样，再以 JPEG 质量压缩写入目标文件
 * <pre>
 *     File out = Luban.with(context).load(src, target).get();
 * </pre>
 */
public class Luban {

    /** 压缩后长边的上限（像素） */
    private static final int MAX_SIDE = 1280;
    /** JPEG 质量 */
    private static final int QUALITY = 60;

    private File srcFile;
    private File targetFile;

    private Luban() {
    }

    /**
     * The context is only the caller's; compression needs no resources from it.
     */
    public static Luban with(Context context) {
        // Returns a fresh instance on every call, so separate builders share no state.
        return new Luban();
    }

    /**
     * @param srcFile    原图
     * @param targetFile 压缩结果写入的文件
     */
    public Luban load(File srcFile, File targetFile) {
        this.srcFile = srcFile;
        this.targetFile = targetFile;
        return this;
    }

    /**
     * Compresses on the calling thread and returns the target file.
     *
     * @throws IOException when the source can't be decoded or the target can't be written
     */
    public File get() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only width and height, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
        // A file that can't be decoded as a picture leaves outWidth or outHeight not positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法解析图片: " + srcFile.getAbsolutePath());
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("无法解析图片: " + srcFile.getAbsolutePath());
        }
        try (FileOutputStream out = new FileOutputStream(targetFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // The bitmap is recycled even if opening or writing the target fails.
            bitmap.recycle();
        }
        return targetFile;
    }

    /**
     * 采样率取 2 的幂，使长边不超过 MAX_SIDE，如 4000x3000 → 4（1000x750）
     */
    private int computeSampleSize(int width, int height) {
        int longSide = Math.max(width, height);
        int sampleSize = 1;
        // The test is strict: a long side of 1280 stays at 1, 1281 becomes 2 (640), and 2560x1920
        // gives 2 (1280x960).
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
