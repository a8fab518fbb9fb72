/*
 * Describes one download transfer backed by a local File. The ids are fixed at construction, while
 * the name, size and path are read from the File on each call, so they follow the file on disk.
 * The MIME type is worked out once, in the constructor.
 */
package com.eltetec.base.file.download;

import com.eltetec.base.utils.FileUtils;

import java.io.File;

public class DownloadFileTransferInfo implements DownloadFile {

	private String id;
	private String downloadSessionId;
	private String downLoadFileId;
	private File file;
	private String mineType;
	/**
	 * Progress counter set by callers; it starts at 0 and is separate from the file's length.
	 */
	private long downSize;

	public DownloadFileTransferInfo(String id, String downloadSessionId,
			String downLoadFileId, File file) {
		this.id = id;
		this.downloadSessionId = downloadSessionId;
		this.downLoadFileId = downLoadFileId;
		this.file = file;
		this.mineType = FileUtils.getMimeType(file);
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

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDownloadSessionId() {
		return downloadSessionId;
	}

	@Override
	public String getDownloadFileId() {
		return downLoadFileId;
	}

	@Override
	public String getFileName() {
		return file.getName();
	}

	@Override
	public long getFileSize() {
		// File.length() returns 0 when the file does not exist.
		return file.length();
	}

	@Override
	public String getMimeType() {
		return mineType;
	}

	@Override
	public String getFilePath() {
		return file.getAbsolutePath();
	}
}
