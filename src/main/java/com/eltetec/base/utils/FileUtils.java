/*
 * Static helpers for Android file handling: MIME lookup and icon choice, size formatting, copying,
 * recursive delete, unique naming, and storage and log-file checks. getMimeBgFile feeds
 * getMimeType into getMimeBgType, and copyFile relies on closeQuietly to close both streams.
 * Directories are created on demand with mkdirs.
 */
package com.eltetec.base.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.eltetec.android.R;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.service.GXFileService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 当天的日志文件正在发送时为 true
     */
    public static boolean isSendingLogFile = false;

    /**
     * 按扩展名取 MIME 类型，未知时为 application/octet-stream
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = null;
        // An extension is taken only when a dot is followed by at least one character: "notes."
        // goes straight to the URLConnection guess, while ".pdf" still yields extension pdf.
        if (dot >= 0 && dot < name.length() - 1) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        if (TextUtils.isEmpty(mime)) {
            mime = URLConnection.guessContentTypeFromName(name);
        }
        return TextUtils.isEmpty(mime) ? "application/octet-stream" : mime;
    }

    /**
     * 转换文件大小，如 1536 得到 "1.50KB"
     */
    public static String FormetFileSize(long fileSize) {
        // Thresholds are powers of 1024; below 1024 the raw count is printed without decimals (500
        // gives "500B"), and 3221225472 gives "3.00GB". DecimalFormat follows the default locale,
        // so the decimal separator may differ.
        DecimalFormat df = new DecimalFormat("0.00");
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1048576) {
            return df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            return df.format((double) fileSize / 1048576) + "MB";
        } else {
            return df.format((double) fileSize / 1073741824) + "GB";
        }
    }

    /**
     * 复制文件，目标目录不存在时创建
     */
    public static boolean copyFile(File fromFile, File toFile) {
        if (fromFile == null || !fromFile.isFile()) {
            return false;
        }
        // A parent directory that cannot be created is not reported here; the FileOutputStream
        // constructor then throws and the method returns false.
        File parent = toFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[10240];
            // Copies until read returns -1, writing only the n bytes actually read each time.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LoggerUtil.e(e.getMessage(), e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * H5 下载的临时目录（按文件 id 缓存），不存在时创建
     */
    public static File createH5TempFileDir() {
        File dir = new File(GXFileService.ROOT_NODE + File.separator + GXFileService.FILE_NODE
                + File.separator + GXFileService.FILE_TEMP_NODE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 删除文件或目录（连同其中所有内容）
     */
    public static void deleteDir(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory. listFiles is null for a
     * plain file or an unreadable directory, which then goes straight to delete; a failed delete
     * is silently ignored.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 文件已存在时在名称后加序号，如 a.txt 得到 a(1).txt、a(2).txt
     */
    public static File getUniqueFilename(File file) {
        // A null or missing file is returned unchanged, since its name is already free.
        if (file == null || !file.exists()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole, so ".nomedia" becomes ".nomedia(1)";
        // only the first free name is chosen and no file is created.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File unique;
        int i = 1;
        do {
            unique = new File(file.getParentFile(), base + "(" + i + ")" + ext);
            i++;
        } while (unique.exists());
        return unique;
    }

    public static boolean isBytesEquals(byte[] b1, byte[] b2) {
        return Arrays.equals(b1, b2);
    }

    /**
     * 存储卡是否可读写，不可用时提示
     */
    public static boolean isStorageCardRd(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        // Toast.makeText needs a thread with a Looper, so call this from the UI thread.
        Toast.makeText(context, "存储卡不可用", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 是否为当天的日志文件：位于日志目录（logcat）下且今天修改过
     */
    public static boolean isTodayLogFile(File file) {
        if (file == null || file.getParentFile() == null
                || !GXFileService.LOG_NODE.equals(file.getParentFile().getName())) {
            return false;
        }
        // Year and day of year are compared in the default time zone; a missing file has
        // lastModified 0, which falls in 1970 and gives false.
        Calendar today = Calendar.getInstance();
        Calendar modified = Calendar.getInstance();
        modified.setTimeInMillis(file.lastModified());
        return today.get(Calendar.YEAR) == modified.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == modified.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 文件存在且长度等于 size
     */
    public static boolean validFile(String path, long size) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Length must match exactly; a directory fails isFile, and a negative size never matches.
        return file.isFile() && file.length() == size;
    }

    /**
     * 文件对应的图标
     */
    public static int getMimeBgFile(File file) {
        // getMimeType never returns empty, so an unknown extension maps through
        // application/octet-stream to file_type_other.
        return getMimeBgType(file == null ? null : getMimeType(file));
    }

    /**
     * MIME 类型对应的文件图标
     */
    public static int getMimeBgType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return R.drawable.file_type_other;
        }
        // Checks run in order and the first match wins: application/x-rar-compressed lands on the
        // zip branch, and the contains tests cover both the ms-* names and the OpenXML names.
        String mime = mimeType.toLowerCase(Locale.ENGLISH);
        if (mime.startsWith("image/")) {
            return R.drawable.file_type_image;
        } else if (mime.startsWith("audio/")) {
            return R.drawable.file_type_audio;
        } else if (mime.startsWith("video/")) {
            return R.drawable.file_type_video;
        } else if (mime.equals("application/pdf")) {
            return R.drawable.file_type_pdf;
        } else if (mime.contains("msword") || mime.contains("wordprocessingml")) {
            return R.drawable.file_type_word;
        } else if (mime.contains("ms-excel") || mime.contains("spreadsheetml")) {
            return R.drawable.file_type_excel;
        } else if (mime.contains("ms-powerpoint") || mime.contains("presentationml")) {
            return R.drawable.file_type_ppt;
        } else if (mime.contains("zip") || mime.contains("rar") || mime.contains("compressed")) {
            return R.drawable.file_type_zip;
        } else if (mime.startsWith("text/")) {
            return R.drawable.file_type_text;
        }
        return R.drawable.file_type_other;
    }

    /**
     * Close failures are logged and swallowed, so copyFile still closes the output after closing
     * the input fails.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LoggerUtil.e(e.getMessage(), e);
            }
        }
    }
}
