/*
 * File message content, built either from a local path for sending or by handle from two stored
 * records keyed by the GXMessage id. handle reads the message properties for a path, then the
 * stored IM message for size, MIME type and name. The attachment getters look up upload and
 * download transfer records by fileId on every call. Because handle sets fileId to the message id,
 * a handled instance can be queried for transfer state at once, while one built from a path has no
 * fileId until setFileId.
 */
package com.eltetec.android.model.msg;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXDownloadFileTransferProperties;
import com.eltetec.base.db.entity.GXImMessageContent;
import com.eltetec.base.db.entity.GXImMessageProperties;
import com.eltetec.base.db.entity.GXOutgoingFileTransferProperties;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.im.protocol.packets.Message;

import java.io.File;
import java.io.Serializable;

public class FileMessage implements GXMessageContent,GXMessageContentHandle,Serializable {

	private String mimeType;
	private String fileName;
	private long fileSize;
	/**
	 * Key for the transfer records; null on instances from either constructor until it is set.
	 */
	private String fileId;
	private String filePath;
	private GXUploadAttachment uploadAttachment;
	private GXDownloadAttachment downloadAttachment;

	public FileMessage(String filePath){
		this.filePath = filePath;
	}

	public FileMessage(){

	}

	@Override
	public FileMessage handle(GXMessage msg) {
		FileMessage fileMessage = new FileMessage();
		try {
			// The properties path survives only when no content record is found, because the
			// content branch sets the path again from msg.
			GXImMessageProperties messageProperties = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageProperties.class, msg.getMsgId());
			if(messageProperties!=null){
				fileMessage.setFilePath(messageProperties.getFilePath());
			}
			GXImMessageContent messageContent = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, msg.getMsgId());
			if(messageContent!=null){
				Message imMsg = messageContent.getMessage();
				fileMessage.setFileId(msg.getMsgId());
				fileMessage.setFilePath(msg.getFilePath());
				fileMessage.setFileSize(imMsg.getLongAttribute(MessageAttribute.ATTR_FILE_SIZE));
				fileMessage.setMimeType(imMsg.getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE));
				fileMessage.setFileName(imMsg.getStringAttribute(MessageAttribute.ATTR_FILE_NAME));
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return fileMessage;
	}
	
	@Override
	public boolean accept(GXMessageContentType type) {
		return getType() == type;
	}

	public GXMessageContentType getType() {
		return GXMessageContentType.FILE;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * Replaces the field with a new attachment on each call. It is filled from the outgoing record
	 * only if that record exists and has an upload status; otherwise it is returned with defaults.
	 * A null sent count becomes 0.
	 */
	public GXUploadAttachment getUploadAttachment() {
		uploadAttachment = new GXUploadAttachment();
		try {
			GXOutgoingFileTransferProperties uploadFile = GXClient.getInstance().getGxService().getEntityService().get(GXOutgoingFileTransferProperties.class, fileId);
			if(uploadFile!=null&&uploadFile.getGXUploadFileStatus()!=null){
				uploadAttachment.setStatus(uploadFile.getGXUploadFileStatus());
				uploadAttachment.setSendSize(uploadFile.getSent()==null?0L:uploadFile.getSent());
				if(uploadFile.getFilePath()!=null){
					File file = new File(uploadFile.getFilePath());
					uploadAttachment.setFile(file);
				}
				uploadAttachment.setFileId(uploadFile.getOutgoingFileId());
				uploadAttachment.setId(uploadFile.getId());
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return this.uploadAttachment;
	}

	public void setUploadAttachment(GXUploadAttachment uploadAttachment) {
		this.uploadAttachment = uploadAttachment;
	}

	/**
	 * Mirrors the upload getter for the download record. Null received and total sizes become 0,
	 * and a lookup failure yields an unfilled attachment.
	 */
	public GXDownloadAttachment getDownloadAttachment() {
		downloadAttachment = new GXDownloadAttachment();
		GXDownloadFileTransferProperties downLoadFile = null;
		try {
			downLoadFile = GXClient.getInstance().getGxService().
						getEntityService().get(GXDownloadFileTransferProperties.class, fileId);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		if(downLoadFile!=null&&downLoadFile.getDownLoadFileStatus()!=null){
			downloadAttachment.setStatus(downLoadFile.getDownLoadFileStatus());
			downloadAttachment.setMineType(downLoadFile.getMimeType());
			downloadAttachment.setId(downLoadFile.getId());
			downloadAttachment.setFileId(downLoadFile.getDownloadFileId());
			if(downLoadFile.getFilePath()!=null){
				File f = new File(downLoadFile.getFilePath());
				downloadAttachment.setFile(f);
			}
			downloadAttachment.setDownSize(downLoadFile.getReceivedSize()==null
					?0L: downLoadFile.getReceivedSize());
			downloadAttachment.setSize(downLoadFile.getFileSize()==null?0L:downLoadFile.getFileSize());
		}
		return this.downloadAttachment;
	}

	public void setDownloadAttachment(GXDownloadAttachment downloadAttachment) {
		this.downloadAttachment = downloadAttachment;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
}
