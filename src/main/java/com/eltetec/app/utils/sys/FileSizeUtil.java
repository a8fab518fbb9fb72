/*
 * Sums file lengths recursively and scales the byte total into the requested unit; an unknown unit
 * gives raw bytes.
 */
package com.eltetec.app.utils.sys;

import java.io.File;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {

    public static final int SIZETYPE_B = 1;// 获取文件大小单位为B
    public static final int SIZETYPE_KB = 2;// 获取文件大小单位为KB
    public static final int SIZETYPE_MB = 3;// 获取文件大小单位为MB
    public static final int SIZETYPE_GB = 4;// 获取文件大小单位为GB

    /**
     * Size of a file, or of everything under a folder, in the given unit (SIZETYPE_*). A missing
     * path gives 0.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        // new File(null) throws NullPointerException, so filePath must not be null.
        long bytes = getSize(new File(filePath));
        switch (sizeType) {
            case SIZETYPE_KB:
                return bytes / 1024d;
            case SIZETYPE_MB:
                // The divisors are powers of 1024: 1048576 = 1024², so 3145728 bytes gives 3.0 MB.
                return bytes / 1048576d;
            case SIZETYPE_GB:
                return bytes / 1073741824d;
            default:
                return bytes;
        }
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A folder that cannot be listed and a missing path both count as 0.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
