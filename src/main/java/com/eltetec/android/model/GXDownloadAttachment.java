/*
 * Attachment being downloaded, implementing GXMsgAttachment. It holds ids, the stored mineType,
 * total and downloaded sizes, the target File and a GXDownLoadFileStatus. Only getFilePath derives
 * anything: it gives the file's absolute path, or null before a file is set.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXDownLoadFileStatus;
import java.io.File;

/**
 * 下载中的附件（与 GXUploadAttachment 对应）
 */
public class GXDownloadAttachment implements GXMsgAttachment {

    private String id;
    private String fileId;
    private String mineType;
    /**
     * Together with downSize it gives progress: 256 of 1024 is a quarter.
     */
    private long size;  // 文件总大小
    /**
     * Set by the download code; nothing here keeps it at or below size.
     */
    private long downSize;  // 已下载大小
    private File file;
    private GXDownLoadFileStatus status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMineType() {
        return mineType;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public GXDownLoadFileStatus getStatus() {
        return status;
    }

    public void setStatus(GXDownLoadFileStatus status) {
        this.status = status;
    }

    public String getFilePath() {
        // Null while no File is set, so callers must check for null before using the path.
        return file == null ? null : file.getAbsolutePath();
    }

}
