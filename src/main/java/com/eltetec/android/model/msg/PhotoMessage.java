/*
 * Describes an image message: thumbnail bytes, file name, local path, size, id and mime type, plus
 * upload and download progress. handle() builds a new instance from the stored GXImMessageContent
 * keyed by the message id and reuses that id as fileId. getUploadAttachment() and
 * getDownloadAttachment() use fileId to look up the outgoing or download transfer record on every
 * call. fileId must therefore be set, by handle() or setFileId, before they can return anything
 * but an empty attachment. Each of these getters replaces its cached field, so a value passed to
 * the matching setter lasts only until the next get.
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
import com.eltetec.base.db.entity.GXOutgoingFileTransferProperties;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.im.protocol.packets.Message;

import java.io.File;
import java.io.Serializable;

public class PhotoMessage implements GXMessageContent,GXMessageContentHandle,Serializable{
	/**
	 * Thumbnail bytes, taken from attribute key 37 in handle().
	 */
	private byte[] imgSnapshot;//小图
	private String fileName;
	private String filePath;
	private long fileSize;
	/**
	 * Also the key for both transfer-record lookups.
	 */
	private String fileId;
	private String mimeType;
	/**
	 * Rebuilt on each getUploadAttachment() call.
	 */
	private GXUploadAttachment uploadAttachment;
	private GXDownloadAttachment downloadAttachment;
	public PhotoMessage(){}
	/**
	 * For a local image that is about to be sent; only the path is set.
	 */
	public PhotoMessage(String filePath){
	    this.filePath=filePath;
	}
	
	
	@Override
	public PhotoMessage handle(GXMessage message) {
		PhotoMessage photoMessage=new PhotoMessage();
		GXImMessageContent content;
		try {
			content = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, message.getMsgId());
			if(content!=null){
				Message msg = content.getMessage();
				// The message id doubles as the file id, which later keys the upload and download
				// record lookups.
				photoMessage.setFileId(message.getMsgId());
				photoMessage.setFileSize(msg.getLongAttribute(MessageAttribute.ATTR_FILE_SIZE));
				photoMessage.setImgSnapshot(msg.getByteArrayAttribute(37));//小图
			    photoMessage.setFileName(msg.getStringAttribute(MessageAttribute.ATTR_FILE_NAME));
				photoMessage.setMimeType(msg.getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE));
				// The path comes from the GXMessage itself, not from the stored attributes.
				photoMessage.setFilePath(message.getFilePath());
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		// An empty instance is returned when no content row exists or the lookup fails.
		return photoMessage;
		
	}
	
	@Override
	public boolean accept(GXMessageContentType type) {
		return getType()==type;
	}

	@Override
	public GXMessageContentType getType() {
		return GXMessageContentType.IMAGE;
	}


	public byte[] getImgSnapshot() {
		return imgSnapshot;
	}


	public void setImgSnapshot(byte[] imgSnapshot) {
		this.imgSnapshot = imgSnapshot;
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
	public String getMimeType() {
		return mimeType;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public GXUploadAttachment getUploadAttachment() {
		try {
			// A new attachment is created before the lookup, so a missing record, a record without
			// status, or a PersistException all yield a blank attachment rather than null.
			uploadAttachment=new GXUploadAttachment();
			GXOutgoingFileTransferProperties uploadFileStatus =GXClient.getInstance().getGxService().getEntityService().get(GXOutgoingFileTransferProperties.class, fileId);
			// A record with no upload status is treated like a missing one, and the attachment is
			// left blank.
			if(uploadFileStatus!=null&&uploadFileStatus.getGXUploadFileStatus()!=null){
				uploadAttachment.setStatus(uploadFileStatus.getGXUploadFileStatus());
				// A null sent count is read as 0 bytes.
				uploadAttachment.setSendSize(uploadFileStatus.getSent()==null?0l:uploadFileStatus.getSent());
				// The file stays unset when the record has no path.
				if(uploadFileStatus.getFilePath()!=null){
				uploadAttachment.setFile(new File(uploadFileStatus.getFilePath()));
				}
				uploadAttachment.setFileId(uploadFileStatus.getOutgoingFileId());
				uploadAttachment.setId(uploadFileStatus.getId());
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return uploadAttachment;
	}
	public void setUploadAttachment(GXUploadAttachment uploadAttachment) {
		this.uploadAttachment = uploadAttachment;
	}
	public GXDownloadAttachment getDownloadAttachment() {
		// Same pattern as getUploadAttachment: a fresh attachment every call, filled only when a
		// download record with a status exists for fileId.
		downloadAttachment=new GXDownloadAttachment();
		// Declared outside the try so the fill step below still runs after a caught
		// PersistException and simply sees null.
		GXDownloadFileTransferProperties downLoadFileStatus=null;
		try {
			downLoadFileStatus = GXClient.getInstance().getGxService().getEntityService().get(GXDownloadFileTransferProperties.class, fileId);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		if(downLoadFileStatus!=null&&downLoadFileStatus.getDownLoadFileStatus()!=null){
			downloadAttachment.setStatus(downLoadFileStatus.getDownLoadFileStatus());
			downloadAttachment.setMineType(downLoadFileStatus.getMimeType());
			downloadAttachment.setId(downLoadFileStatus.getId());
			downloadAttachment.setFileId(downLoadFileStatus.getDownloadFileId());
			if(downLoadFileStatus.getFilePath()!=null){
			downloadAttachment.setFile(new File(downLoadFileStatus.getFilePath()));
			}
			// Null received and total sizes both become 0, so a reader of the result sees, for
			// example, 0 of 0 bytes instead of getting a null.
			downloadAttachment.setDownSize(downLoadFileStatus.getReceivedSize()==null?0l:downLoadFileStatus.getReceivedSize());
			downloadAttachment.setSize(downLoadFileStatus.getFileSize()==null?0L:downLoadFileStatus.getFileSize());
		}
		return downloadAttachment;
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
