/*
 * Tells whether the calling process is the app's main process and whether that process is still
 * running, by comparing ActivityManager's list of running processes with the package name. It also
 * renders a QR code into an ARGB pixel array. Both process checks use one lookup that turns a
 * missing service or a null list into an empty list, so they return false instead of failing.
 */
package com.eltetec.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程判断与二维码生成
 */
public class GXUtil {

    /**
     * 当前进程是否为主进程（进程名等于包名）
     */
    public static boolean isMainProcess(Context context) {
        // Finds this process's own entry by pid. If the list has no entry for it, the answer is
        // false.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : getRunningProcesses(context)) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    /**
     * 主进程是否还在运行（可在其他进程中调用）
     */
    public static boolean isMainProcessLive(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : getRunningProcesses(context)) {
            // Any entry named exactly the package name counts, so the app's other processes can
            // see whether the main one is alive.
            if (context.getPackageName().equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        return processes == null ? new ArrayList<ActivityManager.RunningAppProcessInfo>() : processes;
    }

    /**
     * 生成二维码像素（黑白，按行排列，每行 width 个），失败时返回 null
     */
    public static int[] createQRCode(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // MARGIN 1 keeps a one-module border around the code, and the writer scales the code
            // to the requested width and height.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: (x, y) goes to y*width+x, so with width 200
                    // the pixel (3, 2) is index 403. Set modules become opaque black and the rest
                    // opaque white.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return pixels;
        } catch (WriterException e) {
            LoggerUtil.e(e.getMessage(), e);
            return null;
        }
    }
}
