/*
 * Mutable bean for one list entry; fileType holds whatever code its builder sets, and compareTo
 * orders entries by name.
 */
package com.eltetec.android.h5.view.filelist;

import java.io.File;

/**
 * 文件列表中的一项：文件、名称和类型（"dir" 目录，"fil" 文件）
 */
public class FileInfo implements Comparable<FileInfo> {

    private File file;
    private String fileName;
    private String fileType;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * 按名称排序，不区分大小写
     */
    @Override
    public int compareTo(FileInfo another) {
        // String.valueOf turns a null name into the text "null" instead of throwing. For example,
        // "b" against "A" compares as "b" against "a", so A sorts first.
        return String.valueOf(fileName).compareToIgnoreCase(String.valueOf(another.fileName));
    }
}
