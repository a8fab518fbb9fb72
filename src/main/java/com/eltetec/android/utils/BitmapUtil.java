/*
 * Static bitmap helpers built on one sampled decoder. decodeFile reads the image bounds first,
 * picks a power-of-two sample size that fits a pixel budget, and decodes once. compress,
 * compressFileToByte, createImageThumbnail and resizeImage all start there and then scale, crop or
 * re-encode. The other helpers draw into fresh ARGB_8888 bitmaps, build a QR bitmap, download an
 * image, or write bytes and bitmaps to files; no state is shared between calls.
 */
package com.eltetec.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.eltetec.android.GXClient;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 图片处理：压缩、缩略图、着色、裁剪、保存
 */
public class BitmapUtil {

    /**
     * 发送图片时长边不超过的像素
     */
    private static final int SEND_MAX_SIDE = 1280;
    /**
     * 发送图片的 JPEG 质量
     */
    private static final int SEND_QUALITY = 80;
    /**
     * 缩略图长边的像素
     */
    private static final int THUMB_MAX_SIDE = 200;

    /**
     * 压缩要发送的图片：长边缩到 1280 以内，按 JPEG 保存到发送目录，返回新文件路径
     */
    public static String compress(String filePath) throws IOException {
        // The budget is 1280*1280*2 = 3,276,800 pixels: a 4000x3000 photo needs sample 2 to fit
        // (2000x1500 = 3,000,000), and scaleToMaxSide then brings it to 1280x960.
        Bitmap bitmap = decodeFile(filePath, SEND_MAX_SIDE * SEND_MAX_SIDE * 2);
        if (bitmap == null) {
            throw new IOException("can not decode " + filePath);
        }
        bitmap = scaleToMaxSide(bitmap, SEND_MAX_SIDE);
        // The target name comes from System.currentTimeMillis(), so calls made in different
        // milliseconds get distinct files.
        File target = GXClient.getInstance().getFileService()
                .createImPhotoSendFile(System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(target);
        // The stream is closed in finally, so a failed encode still releases the file; the partly
        // written file is left in place.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, SEND_QUALITY, out);
        } finally {
            out.close();
        }
        return target.getAbsolutePath();
    }

    /**
     * 把图片文件压缩为不超过 maxKB 的 JPEG 数据
     */
    public static byte[] compressFileToByte(String filePath, int maxKB) {
        return compressFileToByte(filePath, maxKB, false);
    }

    /**
     * 把图片文件压缩为不超过 maxKB 的 JPEG 数据
     *
     * @param thumbnail true 时先缩成长边 200 像素的缩略图
     */
    public static byte[] compressFileToByte(String filePath, int maxKB, boolean thumbnail) {
        // Decodes to at most 1024*1024 pixels before any thumbnail scaling, so a 4000x3000 file
        // arrives as 1000x750 (sample 4).
        Bitmap bitmap = decodeFile(filePath, 1024 * 1024);
        if (bitmap == null) {
            return null;
        }
        if (thumbnail) {
            // Thumbnail mode scales the long side down to 200, so 1000x750 becomes 200x150; images
            // already within 200 are kept as they are.
            bitmap = scaleToMaxSide(bitmap, THUMB_MAX_SIDE);
        }
        return compressBitmapToByte(bitmap, maxKB);
    }

    /**
     * 逐步降低 JPEG 质量直到数据不超过 maxKB（质量最低到 10）
     */
    public static byte[] compressBitmapToByte(Bitmap bitmap, int maxKB) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Quality steps 100, 90, ... down to 10. With maxKB = 100 the limit is 102,400 bytes. If
        // even quality 10 is larger, that data is returned anyway, so the result can exceed maxKB.
        while (bos.size() > maxKB * 1024 && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        return bos.toByteArray();
    }

    /**
     * 图片转为 JPEG 数据（原质量）
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparency does not survive this conversion.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * 由图片数据生成缩略图，数据为空或无法解码时返回 null
     *
     * @param square true 时裁成居中的正方形
     */
    public static Bitmap createImageThumbnail(byte[] data, boolean square) {
        if (data == null || data.length == 0) {
            return null;
        }
        // This overload decodes at full size, with no sample budget, unlike the path-based one.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null && square) {
            bitmap = cutBitMap(bitmap);
        }
        return bitmap;
    }

    /**
     * 按采样率解码图片，使像素总数不超过 maxNumOfPixels，无法解码时返回 null
     *
     * @param square true 时裁成居中的正方形
     */
    public static Bitmap createImageThumbnail(String filePath, int maxNumOfPixels, boolean square) {
        // With maxNumOfPixels 40000, a 1000x750 file is too big at samples 1, 2 and 4 (250x187 =
        // 46,750), so it decodes at sample 8 as 125x93.
        Bitmap bitmap = decodeFile(filePath, maxNumOfPixels);
        if (bitmap != null && square) {
            bitmap = cutBitMap(bitmap);
        }
        return bitmap;
    }

    /**
     * 把图片中不透明的部分着成 color
     */
    public static Bitmap createColorBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the source alpha and replaces its color, so transparent pixels stay
        // transparent and every visible pixel becomes color.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * 裁出居中的正方形
     */
    public static Bitmap cutBitMap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        // For a 300x200 image the side is 200 and the crop starts at (50, 0); an odd difference
        // rounds the offset down.
        return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
    }

    /**
     * 灰度图（用于未下载完成的插件图标）
     */
    public static Bitmap grey(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to grey while leaving alpha unchanged.
        matrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * 裁成圆形（以短边为直径）
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        Bitmap square = cutBitMap(bitmap);
        int side = square.getWidth();
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The oval must be drawn before the xfermode is set: SRC_IN then draws the image only
        // where the oval is opaque, which leaves the corners transparent.
        canvas.drawOval(new RectF(0, 0, side, side), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, new Rect(0, 0, side, side), new Rect(0, 0, side, side), paint);
        return result;
    }

    /**
     * 生成边长为 size 的二维码图片，编码失败时抛出 WriterException
     */
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        int[] pixels = GXUtil.createQRCode(content, size, size);
        if (pixels == null) {
            throw new WriterException("QR code encode failed: " + content);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // setPixels reads size*size values row by row with stride size, so pixels must hold at
        // least that many entries.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    /**
     * 下载网络图片
     */
    public static Bitmap decodeUriAsBitmapFromNet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 30 seconds with an IOException.
        conn.setConnectTimeout(30 * 1000);
        conn.setReadTimeout(30 * 1000);
        InputStream in = null;
        try {
            in = conn.getInputStream();
            // Returns null when the body is not a decodable image; an HTTP error status makes
            // getInputStream throw instead.
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    /**
     * 缩放图片使长边为 bounds
     *
     * @param square true 时裁成边长为 bounds 的居中正方形
     */
    public static Bitmap resizeImage(String filePath, int bounds, boolean square) {
        // The budget bounds*bounds*4 keeps each decoded side at about twice bounds or more: bounds
        // 300 gives 360,000, and a 4000x3000 file decodes at sample 8 to 500x375.
        Bitmap bitmap = decodeFile(filePath, bounds * bounds * 4);
        if (bitmap == null) {
            return null;
        }
        if (square) {
            // Crops first and then scales to exactly bounds by bounds, so 500x375 becomes 375x375
            // and then 300x300.
            return Bitmap.createScaledBitmap(cutBitMap(bitmap), bounds, bounds, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Unlike scaleToMaxSide, this path also enlarges: a 100x50 image with bounds 300 becomes
        // 300x150.
        float scale = (float) bounds / Math.max(w, h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 保存图片，扩展名为 .png 时存 PNG，否则存 JPEG
     */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Locale.ENGLISH keeps lower-casing independent of the device language, so "IMAGE.PNG"
        // also matches; the quality 100 has no effect on PNG output.
        Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.ENGLISH).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 把数据写入文件，成功返回 true
     */
    public static boolean saveByte(String path, byte[] data) {
        if (data == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            // Returns true once the write completes; a failure while closing is only logged and
            // does not change that result.
            return true;
        } catch (IOException e) {
            LoggerUtil.e(e.getMessage(), e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LoggerUtil.e(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 保存服务端返回的图片数据（如大头像），返回保存的路径；数据为空时不保存，返回 null
     */
    public static String saveSignBitmap(String path, byte[] data) throws IOException {
        // Null or empty data writes nothing and returns null; other failures surface as
        // IOException, not as the false result saveByte gives.
        if (data == null || data.length == 0) {
            return null;
        }
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return path;
    }

    /**
     * 以 2 的幂采样解码，使像素总数不超过 maxNumOfPixels
     */
    private static Bitmap decodeFile(String filePath, int maxNumOfPixels) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels;
        // non-positive sizes mean the file is missing or is not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The long cast keeps the pixel product from overflowing int for very large images; the
        // loop compares the integer-divided sides against the budget.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns the same bitmap when the long side already fits, so this never enlarges; Math.max(1,
     * ...) keeps a very thin side from rounding to 0.
     */
    private static Bitmap scaleToMaxSide(Bitmap bitmap, int maxSide) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (Math.max(w, h) <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / Math.max(w, h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }
}
