/*
 * Getter-only contract for a downloadable file: its id, download file id, name, path, MIME type,
 * size and owning download session id.
 */
package com.eltetec.base.file.download;

public interface DownloadFile {

    public String getId();
    public String getFileName();
    public String getDownloadFileId();
    public String getFilePath();
    public String getMimeType();
    public long getFileSize();
    public String getDownloadSessionId();
}
