/*
 * Records the progress of one file download as a row of GX_DOWNLOAD_FILE_TRANSFER. The @Id and
 * @Column annotations on the getters bind each property to a column named by a constant.
 * toGXDownloadAttachment turns a stored row into the GXDownloadAttachment model. The sizes are
 * boxed Longs, so a row can hold nulls for them until that method converts them.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.File;
import java.io.Serializable;

/**
 * 文件下载记录
 */
@Entity(table = GXDownloadFileTransferProperties.TABLE_NAME)
public class GXDownloadFileTransferProperties implements Serializable {

    public static final String TABLE_NAME = "GX_DOWNLOAD_FILE_TRANSFER";

    public static final String DOWNLOAD_FILE_ID = "DOWNLOAD_FILE_ID";
    public static final String ID = "GROUP_ID";
    /**
     * The annotations on the getters use these constants as column names. Changing a constant's
     * text moves that property to another column.
     */
    public static final String DOWNLOAD_SESSION_ID = "DOWNLOAD_SESSION_ID";

    /**
     * 已接收字节
     */
    public static final String RECEIVED_SIZE = "RECEIVED_SIZE";

    /**
     * 文件大小
     */
    public static final String FILE_SIZE = "FILE_SIZE";

    /**
     * 文件名称
     */
    public static final String FILE_NAME = "FILE_NAME";

    /**
     * 文件路径
     */
    public static final String FILE_PATH = "FILE_PATH";

    /**
     * 文件类型
     */
    public static final String MIME_TYPE = "MIME_TYPE";

    /**
     * 附件下载状态
     */
    public static final String DOWNLOAD_FILE_STATUS = "STATUS";
    /**
     * 消息ID
     */
    private String id;

    /**
     * 后台返回的下载Session ID
     */
    private String downloadSessionId;

    /**
     * 后台生成的下载文件ID
     */
    private String downloadFileId;

    /**
     * 已接收字节
     */
    private Long receivedSize;

    /**
     * 文件字节数
     */
    private Long fileSize;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * 文件类型
     */
    private String mimeType;

    /**
     * 附件下载状态 详见{@link GXDownLoadFileStatus}
     */
    private GXDownLoadFileStatus downLoadFileStatus;

    /**
     * 消息ID
     *
     * @return 消息ID
     */
    @Id(ID)
    public String getId() {
        return id;
    }

    /**
     * 设置消息id
     *
     * @param id 消息id
     */

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 文件下载的SessionId
     *
     * @return 文件下载的SessionId
     */
    @Column(DOWNLOAD_SESSION_ID)
    public String getDownloadSessionId() {
        return downloadSessionId;
    }

    public void setDownloadSessionId(String downloadSessionId) {
        this.downloadSessionId = downloadSessionId;
    }

    /**
     * 后台生成的下载文件ID
     *
     * @return 后台生成的下载文件ID
     */
    @Column(DOWNLOAD_FILE_ID)
    public String getDownloadFileId() {
        return downloadFileId;
    }

    /**
     * 已下载文件，单位字节
     *
     * @return 已下载文件大小
     */
    @Column(RECEIVED_SIZE)
    public Long getReceivedSize() {
        return receivedSize;
    }

    /**
     * 文件大小，单位为字节
     *
     * @return 文件大小
     */
    @Column(FILE_SIZE)
    public Long getFileSize() {
        return fileSize;
    }

    /**
     * 文件名称
     *
     * @return 文件名称
     */
    @Column(FILE_NAME)
    public String getFileName() {
        return fileName;
    }

    /**
     * 文件本地路径
     *
     * @return 文件本地路径
     */
    @Column(FILE_PATH)
    public String getFilePath() {
        return filePath;
    }

    /**
     * 文件类型
     *
     * @return 文件类型
     */
    @Column(MIME_TYPE)
    public String getMimeType() {
        return mimeType;
    }

    /**
     * 文件下载状态
     *
     * @return 文件下载状态
     */
    @Column(DOWNLOAD_FILE_STATUS)
    public GXDownLoadFileStatus getDownLoadFileStatus() {
        return downLoadFileStatus;
    }

    //******************************* setter *******************************//

    public void setDownloadFileId(String downloadFileId) {
        this.downloadFileId = downloadFileId;
    }

    public void setReceivedSize(Long receivedSize) {
        this.receivedSize = receivedSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDownLoadFileStatus(GXDownLoadFileStatus downLoadFileStatus) {
        this.downLoadFileStatus = downLoadFileStatus;
    }

    /**
     * Builds the download model from the stored row. fileName and downloadSessionId are not
     * copied across.
     */
    public GXDownloadAttachment toGXDownloadAttachment() {
        GXDownloadAttachment attachment = new GXDownloadAttachment();
        // A null size becomes 0. For example, receivedSize null with fileSize 2048 gives downSize
        // 0 and size 2048. Calling longValue on a null would throw instead.
        attachment.setDownSize(receivedSize == null ? 0L : receivedSize.longValue());
        attachment.setSize(fileSize == null ? 0L : fileSize.longValue());
        // The File is built only when a path is stored. Otherwise the attachment gets a null file.
        attachment.setFile(filePath == null ? null : new File(filePath));
        attachment.setFileId(downloadFileId);
        attachment.setId(id);
        // The attachment's setter is spelled setMineType. It takes the stored mimeType.
        attachment.setMineType(mimeType);
        attachment.setStatus(downLoadFileStatus);
        return attachment;
    }
}
