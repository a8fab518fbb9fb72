/*
 * Decompresses GZIP byte arrays into bytes or a UTF-8 string, and extracts zip streams into a
 * directory. zip2String builds on zip2Byte, and unZipFolder checks each entry's path before
 * writing it.
 */
package com.eltetec.base.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩工具。服务端下发的压缩数据（通知、命令返回值）为 GZIP 格式，
 * 与 AttributeSupport.gzip 相同；插件包和登录页为 zip 包。
 */
public class ZipUtil {

    /**
     * 解压 GZIP 数据
     */
    public static byte[] zip2Byte(byte[] data) throws IOException {
        // Data without a GZIP header makes this constructor throw IOException before the try, so
        // nothing is left open.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return StreamUtils.readFull(in);
        } finally {
            in.close();
        }
    }

    /**
     * 解压 GZIP 数据并按 UTF-8 转为字符串
     */
    public static String zip2String(byte[] data) throws IOException {
        return new String(zip2Byte(data), "UTF-8");
    }

    /**
     * 把 zip 包解压到目录 outPath，目录不存在时创建；流读完后关闭
     */
    public static void unZipFolder(InputStream inputStream, String outPath) throws IOException {
        File root = new File(outPath);
        ZipInputStream zipIn = new ZipInputStream(inputStream);
        try {
            byte[] buffer = new byte[10240];
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                String rootPath = root.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                // Canonical paths resolve .. and symbolic links; an entry named ../x resolves
                // outside outPath and aborts the extraction, and entries already written stay on
                // disk.
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creating the parent covers archives that list a file without its directory
                // entry, or before it.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    for (int n = zipIn.read(buffer); n >= 0; n = zipIn.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the caller's inputStream.
            zipIn.close();
        }
    }
}
