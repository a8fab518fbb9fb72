/*
 * Persists and tracks outgoing file-transfer records of two entity types through the entity
 * service of the GXService passed to the first getInstance call. saveUploadFileInfo creates a
 * SENDING record with a sent size of zero for a message's file. Progress writes then change SENT
 * only while a row is still SENDING, and status writes, including the invalid* methods that set
 * FAIL, match rows by their GROUP_ID column. findSendingFile and findSingleSendingFile list the
 * SENDING rows. Persistence errors come back as -1, null or an empty list, never as exceptions.
 */
package com.eltetec.base.file.upload;

import android.content.ContentValues;
import android.text.TextUtils;

import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXOutgoingFileTransferProperties;
import com.eltetec.base.db.entity.GXSingleOutgoingFileTransferProperties;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.constant.nenum.FileServerType;
import com.eltetec.im.protocol.packets.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadFileService {

	private GXService gxService;
	
	/**
	 * Lazily created singleton; only the GXService from the first getInstance call is kept, and
	 * later arguments are ignored.
	 */
	private static UploadFileService uploadFileService;
	
	private UploadFileService(GXService gxService){
		this.gxService = gxService;
	}
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static UploadFileService getInstance(GXService gxService){
		if(uploadFileService == null){
			uploadFileService =  new UploadFileService(gxService);
		}
		return uploadFileService;
	}
	
	/**
	 * 更新上传文件传输状态
	 */
	public long updateSingleOutgoingFileTransferProperties(String id,GXUploadFileStatus outogingFileStatus){
		// Sets STATUS to the enum's name on every single-transfer row whose GROUP_ID equals id and
		// returns the update's result. A null argument or a PersistException, which is logged,
		// gives -1.
		if(id != null && outogingFileStatus != null)
		{
			ContentValues values = new ContentValues();
			values.put("STATUS", outogingFileStatus.name());
			try {
				GXEntityService entityService = gxService.getEntityService();
				return entityService.update(GXSingleOutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause(new String[]{"GROUP_ID"}), new Object[]{id});
			} catch (PersistException e) {
				LoggerUtil.e(e.getMessage(), e);
			}
		}
		return -1;
	}
	
	
	
	/**
	 * Same status write as above, but on GXOutgoingFileTransferProperties rows.
	 */
	public long updateOutgoingFileTransferProperties(String id,GXUploadFileStatus outogingFileStatus){
		if(id != null && outogingFileStatus != null)
		{
			ContentValues values = new ContentValues();
			values.put("STATUS", outogingFileStatus.name());
			try {
				GXEntityService entityService = gxService.getEntityService();
				return entityService.update(GXOutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause(new String[]{"GROUP_ID"}), new Object[]{id});
			} catch (PersistException e) {
				LoggerUtil.e(e.getMessage(), e);
			}
		}
		return -1;
	}
	
	/**
	 * Primary-key lookup; a PersistException is printed and yields null, the same as a missing
	 * row.
	 */
	public GXOutgoingFileTransferProperties getOutgoingFileById(String id){
		try {
			return gxService.getEntityService().get(GXOutgoingFileTransferProperties.class, id);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Records upload progress only for rows that are still SENDING. For example, after invalidFile
	 * has set FAIL, the where clause (GROUP_ID, STATUS) matches nothing. A sent value of 0 or
	 * less, or a null id, returns -1 without touching the database.
	 */
	public long updateOutgoingTransferFileSentSize(String id,long sent){
		if(id != null && sent > 0)
		{
			ContentValues values = new ContentValues();
			values.put("SENT", sent);
			try {
				GXEntityService entityService = gxService.getEntityService();
				return entityService.update(GXOutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause(new String[]{"GROUP_ID","STATUS"}), new Object[]{id,GXUploadFileStatus.SENDING.name()});
			} catch (PersistException e) {
			}
		}
		return -1;
	}
	
	/**
	 * Single-transfer version of the progress write, with the same SENDING guard and the same -1
	 * cases.
	 */
	public long updateSingleOutgoingTransferFileSentSize(String id,long sent){
		if(id != null && sent > 0)
		{
			ContentValues values = new ContentValues();
			values.put("SENT", sent);
			try {
				GXEntityService entityService = gxService.getEntityService();
				return entityService.update(GXSingleOutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause(new String[]{"GROUP_ID","STATUS"}), new Object[]{id,GXUploadFileStatus.SENDING.name()});
			} catch (PersistException e) {
			}
		}
		return -1;
	}
	
	/**
	 * 获取所有正在发送的文件
	 */
	public List<GXOutgoingFileTransferProperties>  findSendingFile(){
		// Wraps the query result in an unmodifiable view; callers cannot add or remove entries.
		try {
			GXEntityService entityService = gxService.getEntityService();
			List<GXOutgoingFileTransferProperties> list = entityService.query(GXOutgoingFileTransferProperties.class, QueryWhereUtil.toWhereClause(new String[]{"STATUS"}), new Object[]{GXUploadFileStatus.SENDING.name()}, null);
			return Collections.unmodifiableList(list);
		} catch (PersistException e) {
			
		}
		// A query failure is not reported; callers receive an empty unmodifiable list instead.
		return Collections.unmodifiableList(new ArrayList<GXOutgoingFileTransferProperties>());
	}
	/**
	 * 获取所有正在发送的文件
	 */
	public List<GXSingleOutgoingFileTransferProperties>  findSingleSendingFile(){
		try {
			GXEntityService entityService = gxService.getEntityService();
			List<GXSingleOutgoingFileTransferProperties> list = entityService.query(GXSingleOutgoingFileTransferProperties.class, QueryWhereUtil.toWhereClause(new String[]{"STATUS"}), new Object[]{GXUploadFileStatus.SENDING.name()}, null);
			return Collections.unmodifiableList(list);
		} catch (PersistException e) {
			
		}
		return Collections.unmodifiableList(new ArrayList<GXSingleOutgoingFileTransferProperties>());
	}
	
	/**
	 * 保存文件信息
	 */
	public GXOutgoingFileTransferProperties saveUploadFileInfo(Message message,String filePath,String instanceId,String pluginId){
		// A null path or a file that no longer exists returns null, and then neither the message
		// path nor a transfer record is written.
		if(filePath!=null && new File(filePath).exists()){
			// The message's stored file path is updated before the transfer record is saved, so
			// both refer to the same local file.
			gxService.getMessageService().updateFileMessagePath(message.getId().toString(), filePath);
			return saveUploadFileTransferProperties(message, filePath, instanceId, pluginId);
		}
		return null;
	}
	
	private GXOutgoingFileTransferProperties saveUploadFileTransferProperties(Message message,String filePath,String instanceId,String pluginId){
		try {
			// Any earlier record keyed by this message id is removed first, so a re-upload starts
			// again from SENDING and zero bytes. A failed delete is printed and saving continues.
			gxService.getEntityService().delete(GXOutgoingFileTransferProperties.class, message.getId().toString());
		} catch (PersistException e1) {
			e1.printStackTrace();
		}
		GXOutgoingFileTransferProperties p = new GXOutgoingFileTransferProperties();
		// The message id is used both as the record's key and as its outgoing file id.
		p.setId(message.getId().toString());
		p.setOutgoingFileId(message.getId().toString());
		p.setFileName(message.getStringAttribute(MessageAttribute.ATTR_FILE_NAME));
		p.setFilePath(filePath);
		p.setFileSize(message.getLongAttribute(MessageAttribute.ATTR_FILE_SIZE));
		p.setMimeType(message.getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE));
		p.setGXUploadFileStatus(GXUploadFileStatus.SENDING);
		p.setSent(0L);
		p.setInstanceId(instanceId);
		p.setPluginId(pluginId);
		// Chooses the file server type from the recipient's component id. Empty gives SINGLE_CHAT,
		// "groupchat.x" gives GROUP_CHAT, and "flow-comp.x" gives FLOW_CHAT plus the message's org
		// id. Any other value also gives FLOW_CHAT, but without an org id.
		if (TextUtils.isEmpty(message.getTo().getComponentId())) {
			p.setFileServiceType(FileServerType.SINGLE_CHAT.getId());
		} else {
			if (message.getTo().getComponentId().startsWith("groupchat.")) {
				p.setFileServiceType(FileServerType.GROUP_CHAT.getId());
			} else if (message.getTo().getComponentId().startsWith("flow-comp.")) {
				p.setFileServiceType(FileServerType.FLOW_CHAT.getId());
				p.setOrgId(message.getStringAttribute(MessageAttribute.ATTR_ORG_ID));
			} else {
				p.setFileServiceType(FileServerType.FLOW_CHAT.getId());
			}
		}
		p.setTransType(0);
		long r = -1;
		try {
			r = gxService.getEntityService().persist(p);
		} catch (PersistException e) {
			return null;
		}
		// persist results of 0 or more count as success; a negative result, like an exception,
		// makes the method return null.
		if(r>=0){
			return p;
		}
		return null;
	}
	
	/**设置文件任务失败
	 */
	public void invalidFile(String id){
		// A null id is ignored. Otherwise every outgoing row whose GROUP_ID equals id is set to
		// FAIL, and persistence errors are only printed.
		if(id == null){
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("STATUS", GXUploadFileStatus.FAIL.name());
			GXEntityService entityService = gxService.getEntityService();
			entityService.update(GXOutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause(new String[]{"GROUP_ID"}), new Object[]{id});
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}
	
	/**设置文件任务失败
	 */
	public void invalidSingleFile(String id){
		// Single-transfer version of invalidFile, with the same null and error handling.
		if(id == null){
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("STATUS", GXUploadFileStatus.FAIL.name());
			GXEntityService entityService = gxService.getEntityService();
			entityService.update(GXSingleOutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause(new String[]{"GROUP_ID"}), new Object[]{id});
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}
	
	
}
