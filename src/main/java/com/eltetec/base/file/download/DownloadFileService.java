/*
 * Tracks incoming file downloads as persisted GXDownloadFileTransferProperties rows. Each row is
 * keyed by the message id, or, for FILE_SYNC messages, by string attribute 2. prepareDownloadFile
 * picks a unique local path from the MIME type, records it on the message through the message
 * service, and then saves or resets the transfer row. The status and received-size updates change
 * rows as a download proceeds. Once a file arrives, sendFileReceivedReptMsg finds its row by
 * download file id and may send a text prompt back to the sender. One lazily created instance
 * holds the GXService used for all entity, file, message and user calls.
 */
package com.eltetec.base.file.download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXDownloadFileTransferProperties;
import com.eltetec.base.db.entity.GXImMessageProperties;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.constant.biz.MessageBusinessTypes;
import com.eltetec.im.protocol.packets.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadFileService {

	/**
	 * Single shared instance, created on first use inside the synchronized getInstance.
	 */
	private static DownloadFileService downloadFileService;
	private GXService gxService;

	private DownloadFileService(GXService gxService) {
		this.gxService = gxService;
	}

	/**
	 * 获取实例
	 * 
	 * @param gxService
	 * @return DownloadFileService
	 */
	public static synchronized DownloadFileService getInstance(
			GXService gxService) {
		// Only the first caller's GXService is kept; later calls return the existing instance and
		// ignore their argument.
		if (null == downloadFileService) {
			downloadFileService = new DownloadFileService(gxService);
		}
		return downloadFileService;
	}

	/**
	 * 查找下载中文件
	 * 
	 * @return List<GXDownloadFileTransferProperties>
	 */
	public List<GXDownloadFileTransferProperties> findDownloadingFile() {
		try {
			GXEntityService entityService = gxService.getEntityService();
			// Selects rows whose STATUS column holds the Receiving enum name, with one bound value
			// for each column passed to QueryWhereUtil.
			List<GXDownloadFileTransferProperties> downLoadFileProperties = entityService.query(
					GXDownloadFileTransferProperties.class,
					QueryWhereUtil.toWhereClause(new String[] { "STATUS" }),
					new Object[] { GXDownLoadFileStatus.Receiving.name() }, null);
			// Callers get a read-only list; a PersistException yields an empty read-only list
			// rather than null or a thrown error.
			return Collections.unmodifiableList(downLoadFileProperties);
		} catch (PersistException e) {
			return Collections
					.unmodifiableList(new ArrayList<GXDownloadFileTransferProperties>());
		}

	}

	/**
	 * 更新下载文件信息
	 * 
	 * @param id
	 *            消息Id
	 * @param downLoadFileStatus
	 *            下载文件的状态
	 * @return 执行成功 返回大于-1
	 */
	public long updateDownloadFileTransferProperties(String id,
			GXDownLoadFileStatus downLoadFileStatus) {
		// Stays -1 when the id or status is null or when the update throws, in which case the
		// error is logged; otherwise it holds the entity service's update result.
		long result = -1;
		if (id != null && downLoadFileStatus != null) {
			ContentValues contentValues = new ContentValues();
			// Stored as the enum name, the same form findDownloadingFile queries on.
			contentValues.put("STATUS", downLoadFileStatus.name());
			try {
				GXEntityService entityService = gxService.getEntityService();
				// Matches on GROUP_ID rather than the row id, so every row carrying that group id
				// gets the new status.
				result = entityService.update(
						GXDownloadFileTransferProperties.class, contentValues,
						QueryWhereUtil.toWhereClause(new String[] { "GROUP_ID" }),
						new Object[] { id });
			} catch (PersistException e) {
				LoggerUtil.e(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * 更新接受文件的大小
	 * 
	 * @param id
	 *            消息Id
	 * @param receivedSize
	 *            接受的文件大小
	 * @return
	 */
	public long updateDownloadTransferFileReceiveSize(String id, long receivedSize) {
		long result = -1;
		// Zero or negative sizes are ignored and return -1 without touching the database.
		if (id != null && receivedSize > 0) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("RECEIVED_SIZE", receivedSize);
			try {
				GXEntityService entityService = gxService.getEntityService();
				// The where clause binds GROUP_ID to id and STATUS to the Receiving status, in
				// that order.
				result = entityService.update(
						GXDownloadFileTransferProperties.class, contentValues,
						QueryWhereUtil.toWhereClause(new String[] { "GROUP_ID", "STATUS" }),
						new Object[] { id, GXDownLoadFileStatus.Receiving });
			} catch (PersistException e) {

			}
		}
		return result;
	}

	/**
	 * 根据文件的MimeType 获取保存文件
	 * 
	 * @param mimeType
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	private String getFilePathByMimeType(String mimeType, String fileName) throws Exception {
		fileName = toBaseName(fileName);
		File file = null;
		if (mimeType != null) {
			// Image types go to the photo receive location and audio/exsyschat types to the audio
			// location; any other type, including a null one, takes the generic receive file
			// below.
			if (mimeType.startsWith("image/")) {
				file = FileUtils.getUniqueFilename(gxService
						.getFileService().createImPhotoReceiveFile(fileName));
			} else if (mimeType.startsWith("audio/exsyschat")) {
				file = FileUtils.getUniqueFilename(gxService
						.getFileService().createImAudio(fileName));
			}
		}
		if (file == null) {
			file = FileUtils.getUniqueFilename(gxService
					.getFileService().createImReceiveFile(fileName));
		}
		// The path is absolute; null is returned only if no file was produced.
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * 取文件名的最后一段，去掉目录部分
	 * 
	 * @param fileName
	 * @return
	 */
	private static String toBaseName(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Using the later of the two separators handles both styles: for dir\sub/name.txt the
		// indices are 3 and 7, so substring(8) gives name.txt. A name without a separator is kept
		// whole, and a trailing separator leaves an empty name.
		int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = index >= 0 ? fileName.substring(index + 1) : fileName;
		// A bare . or .. becomes _ or __, so the result never names the current or parent
		// directory.
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}

	/**
	 * 准备下载文件
	 * 
	 * @param message
	 * @return
	 */
	public GXDownloadFileTransferProperties prepareDownloadFile(Message message) {
		// Any exception from choosing the path or updating the message makes this method return
		// null.
		try {
			String filePath = getFilePathByMimeType(message.getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE)
					, message.getStringAttribute(MessageAttribute.ATTR_FILE_NAME));
			// The key used here, attribute 2 for FILE_SYNC and the message id otherwise, is the
			// same key the transfer row gets in saveDownloadFileTransferProperties.
			if (MessageBusinessTypes.FILE_SYNC == message.getBusinessType()) {
				String fromId = message.getStringAttribute(2);
				gxService.getMessageService()
						.updateFileMessagePath(fromId, filePath);
			} else {
				gxService
						.getMessageService()
						.updateFileMessagePath(message.getId().toString(),
								filePath);
			}
			return saveDownloadFileTransferProperties(message, filePath);
		} catch (Exception e) {
			return null;
		}
		
	}

	/**
	 * 保存下载文件信息
	 * 
	 * @param message
	 * @return GXDownloadFileTransferProperties
	 */
	public GXDownloadFileTransferProperties saveDownloadFileTransferProperties(
			Message message) {
		// This overload saves the row with a null file path.
		return saveDownloadFileTransferProperties(message, null);
	}

	private GXDownloadFileTransferProperties saveDownloadFileTransferProperties(
			Message message, String filePath) {
		try {
			GXDownloadFileTransferProperties downLoadFileProperties = null;
			// For FILE_SYNC, an existing row is reset to init, its sync message is re-initialised,
			// and that row is returned with no new row persisted; if there is no row, creation
			// continues below. For other types, any old row for this message id is deleted first,
			// so the persist below starts from a fresh row.
			if (MessageBusinessTypes.FILE_SYNC == message.getBusinessType()) {
				String fromId = message.getStringAttribute(2);
				downLoadFileProperties = gxService.getEntityService().get(
						GXDownloadFileTransferProperties.class, fromId);
				if(downLoadFileProperties != null){
					downLoadFileProperties.setDownLoadFileStatus(GXDownLoadFileStatus.init);
					gxService.getEntityService().update(downLoadFileProperties);
					gxService.getMessageService().initFileSyncMsg(fromId);
					return downLoadFileProperties;
				}
			}else{
				gxService.getEntityService().delete(GXDownloadFileTransferProperties.class,message.getId().toString());
			}
		
		} catch (PersistException e) {
			// A persistence error in this step is only printed, and the method still goes on to
			// build and persist a new row.
			e.printStackTrace();
		}
		
		GXDownloadFileTransferProperties downLoadFileProperties = new GXDownloadFileTransferProperties();
		if (MessageBusinessTypes.FILE_SYNC == message.getBusinessType()) {
			downLoadFileProperties.setDownloadFileId(message
					.getStringAttribute(MessageAttribute.ATTR_SYNC_FILE_ID));
			String fromId = message.getStringAttribute(2);
			downLoadFileProperties.setId(fromId);
		} else {
			downLoadFileProperties.setId(message.getId().toString());
			downLoadFileProperties.setDownloadFileId(message
					.getStringAttribute(MessageAttribute.ATTR_FILE_ID));
		}

		// A byte value of 1 marks a file to be fetched from another IM. The current user's own
		// message starts at init, and anyone else's starts at NeedDownloadFromOtherIm. A missing
		// attribute or any other value starts at init.
		Integer byteAttribute = message.getByteAttribute(Message.ATTR_FILE_NEED_DOWNLOAD_FROM_OTHER_IM);
		if (byteAttribute != null && byteAttribute == 1){
			if(message.getSender().equals(gxService.getUserService().getUserInfo().getUserId())){
				downLoadFileProperties
				.setDownLoadFileStatus(GXDownLoadFileStatus.init);
			}else{
				downLoadFileProperties
				.setDownLoadFileStatus(GXDownLoadFileStatus.NeedDownloadFromOtherIm);
			}
		} else {
			downLoadFileProperties
					.setDownLoadFileStatus(GXDownLoadFileStatus.init);
		}
		downLoadFileProperties
				.setFileSize(message.getLongAttribute(MessageAttribute.ATTR_FILE_SIZE));
		downLoadFileProperties.setFileName(message.getStringAttribute(MessageAttribute.ATTR_FILE_NAME));
		downLoadFileProperties.setMimeType(message
				.getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE));
		downLoadFileProperties.setFilePath(filePath);
		// A non-negative persist result counts as success. A negative result or a PersistException
		// returns null.
		long result = -1;
		try {
			result = gxService.getEntityService().persist(
					downLoadFileProperties);
		} catch (PersistException e) {
			return null;
		}
		if (result >= 0) {
			return downLoadFileProperties;
		}
		return null;
	}

	/**
	 * 发送接受文件回执
	 * 
	 * @param fileId
	 */
	public void sendFileReceivedReptMsg(String fileId) {
		try {
			// Looks the row up by its DOWNLOAD_FILE_ID column, not by its primary id.
			GXDownloadFileTransferProperties downLoadFile = gxService
					.getEntityService().get(
							GXDownloadFileTransferProperties.class,
							QueryWhereUtil.toWhereClause(new String[] { "DOWNLOAD_FILE_ID" }),new Object[]{fileId});
			if (downLoadFile == null || downLoadFile.getId() == null){
				return ;
			}
			Message msg = gxService.getMessageService().getMessage(
					downLoadFile.getId());
			// Only messages from a client peer get a receipt.
			if (!msg.isFromClientPeer()) {
				return;
			}
			String mimeType = downLoadFile.getMimeType();
			if(!TextUtils.isEmpty(mimeType)){
				// Images and exactly audio/exsyschat get no receipt; an empty or null MIME type
				// still does.
				if (mimeType.startsWith("image/") || mimeType.equals("audio/exsyschat")  ) {
					return ;
				}
			}
			
			GXImMessageProperties imMsg = gxService.getEntityService().get(
					GXImMessageProperties.class, downLoadFile.getId());
			// The receipt is addressed to the fromId stored on the IM message row. A missing row
			// or an empty fromId skips it.
			if(imMsg == null || TextUtils.isEmpty(imMsg.getFromId())) return ;
			msg = gxService.getMessageService().getDefaultMessage("已成功接收文件["
					+ downLoadFile.getFileName() + "]", Message.MSG_TYPE_CHAT,
					MessageBusinessTypes.TEXT_PROMPT, new PeerId(imMsg.getFromId(),""));
			// No receipt is sent when the prompt's from and to ids are equal.
			if (msg.getFrom().getId().equals(msg.getTo().getId())) {
				return;
			}
			gxService.getMessageService().sendMessagePerpetual(msg);
		} catch (PersistException e) {
			// Only PersistException is caught here; any other exception reaches the caller.
			LoggerUtil.e(e.getMessage(), e);
		}
	}
	/**
	 * 根据ID获取文件对象
	 * 
	 * @param fileId
	 * @return
	 */
	public GXDownloadFileTransferProperties getFileById(String fileId) {
		try {
			// Looks the row up by primary id; a PersistException is printed and gives null, so
			// callers cannot tell an error from a missing row.
			return gxService.getEntityService().get(
					GXDownloadFileTransferProperties.class, fileId);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return null;
	}
}
