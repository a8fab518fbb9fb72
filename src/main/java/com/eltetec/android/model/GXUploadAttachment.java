/*
 * Serializable state of one file upload: an id, a file id, the bytes sent so far, the local File
 * and its GXUploadFileStatus. OutgoingFileListener and GXMessageListener receive it in upload
 * events.
 */
package com.eltetec.android.model;

import com.eltetec.android.enums.GXUploadFileStatus;

import java.io.File;

public class GXUploadAttachment implements GXMsgAttachment {
    private String id;
    private String fileId;
    /**
     * A long, so sizes over 2 GB fit; nothing here keeps it within the file's length.
     */
    private long sendSize;
    private File file;
    private GXUploadFileStatus status;

    public GXUploadAttachment(String id,String fileId,long sendSize,File file,GXUploadFileStatus status){
        this.id         = id;
        this.fileId     = fileId;
        this.sendSize   = sendSize;
        this.file       = file;
        this.status     = status;
    }

    /**
     * Leaves the strings, file and status null and sendSize 0.
     */
    public GXUploadAttachment() {
    }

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

    public long getSendSize() {
        return sendSize;
    }

    public void setSendSize(long sendSize) {
        this.sendSize = sendSize;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public GXUploadFileStatus getStatus() {
        return status;
    }

    public void setStatus(GXUploadFileStatus status) {
        this.status = status;
    }
}
