/*
 * Audio message content, built either by hand from a recorded file path and length, or by handle
 * from the stored IM message whose id matches the GXMessage. handle reads the recording length,
 * size, name and played mark from the stored message attributes, and copies the played mark back
 * onto the GXMessage. The attachment getters query the entity service by fileId on every call, so
 * fileId must be set before they can return filled data. handle sets fileId to the message id.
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

public class AudioMessage implements GXMessageContent,GXMessageContentHandle,Serializable {

	private int audioLength;
	private String fileName;
	private long fileSize;
	/**
	 * Key for the upload and download transfer records; null until setFileId or handle sets it.
	 */
	private String fileId;
	private String filePath;
	private GXUploadAttachment uploadAttachment;
	private GXDownloadAttachment downloadAttachment;

	public AudioMessage(String filePath, int audioLength){
		this.filePath = filePath;
		this.audioLength = audioLength;
	}

	public AudioMessage(){
	}

	@Override
	public AudioMessage handle(GXMessage msg) {
		AudioMessage audioMessage = new AudioMessage();
		try {
			GXImMessageContent messageContent = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, msg.getMsgId());
			if(messageContent!=null){
				Message imMsg = messageContent.getMessage();
				audioMessage.setFileId(msg.getMsgId());
				// The path comes from the GXMessage, not from the stored attributes.
				audioMessage.setFilePath(msg.getFilePath());
				// Length is set only when the attribute is present; otherwise it stays 0.
				if(imMsg.getShortAttribute(MessageAttribute.ATTR_FILE_RECORD_LEN)!=null){
					audioMessage.setAudioLength(imMsg.getShortAttribute(MessageAttribute.ATTR_FILE_RECORD_LEN));
				}
				audioMessage.setFileSize(imMsg.getLongAttribute(MessageAttribute.ATTR_FILE_SIZE));
				audioMessage.setFileName(imMsg.getStringAttribute(MessageAttribute.ATTR_FILE_NAME));
				// A missing read mark counts as 0, unplayed. Writing it onto msg is the only
				// change handle makes to its argument.
				int played = imMsg.getIntAttribute(MessageAttribute.ATTR_FILE_RECORD_REED_MARK)==null?0:imMsg.getIntAttribute(MessageAttribute.ATTR_FILE_RECORD_REED_MARK);
				msg.setIsPlayed(played);
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return audioMessage;
	}

	@Override
	public boolean accept(GXMessageContentType type) {
		return getType() == type;
	}

	public GXMessageContentType getType() {
		return GXMessageContentType.AUDIO;
	}

	public int getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Rebuilt on every call: a fresh attachment is stored in the field and returned. It is filled
	 * from the outgoing transfer record for fileId only when that record exists and has a status;
	 * otherwise it keeps its defaults.
	 */
	public GXUploadAttachment getUploadAttachment() {
		try {
			uploadAttachment = new GXUploadAttachment();
			GXOutgoingFileTransferProperties uploadFile = GXClient.getInstance().getGxService().getEntityService().get(GXOutgoingFileTransferProperties.class, fileId);
			if(uploadFile!=null&&uploadFile.getGXUploadFileStatus()!=null){
				uploadAttachment.setStatus(uploadFile.getGXUploadFileStatus());
				// A null sent count becomes 0.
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
		return uploadAttachment;
	}

	public void setUploadAttachment(GXUploadAttachment uploadAttachment) {
		this.uploadAttachment = uploadAttachment;
	}

	/**
	 * Same pattern for the download record: a fresh attachment on every call. A PersistException
	 * is printed and yields an unfilled attachment.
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
			// Null received and total sizes each become 0; for example, a record with a total of
			// 1024 and no received count reports 0 of 1024.
			downloadAttachment.setDownSize(downLoadFile.getReceivedSize()==null
					?0L: downLoadFile.getReceivedSize());
			downloadAttachment.setSize(downLoadFile.getFileSize()==null?0L:downLoadFile.getFileSize());
		}
		return downloadAttachment;
	}

	public void setDownloadAttachment(GXDownloadAttachment downloadAttachment) {
		this.downloadAttachment = downloadAttachment;
	}
}
