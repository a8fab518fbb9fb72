/*
 * Exposes chat operations by forwarding them to the message and entity services reached through
 * the client held in gxClient. Each send helper builds a new GXMessage, sets the conversation's
 * preview content, the sender id, the content type and a timestamp from the client's server time,
 * then passes it to sendMessage, which hands it to the message service. The attachment lookups and
 * the voice read-mark update go to the entity service directly. They return null or stop quietly
 * when a record is missing or storage fails. Listener and content-handle registration change the
 * message service's own collections.
 */
package com.eltetec.android.service;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.model.msg.AudioMessage;
import com.eltetec.android.model.msg.FileMessage;
import com.eltetec.android.model.msg.GXMessageContentHandle;
import com.eltetec.android.model.msg.LocationMessage;
import com.eltetec.android.model.msg.PhotoMessage;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXDownloadFileTransferProperties;
import com.eltetec.base.db.entity.GXImMessageContent;
import com.eltetec.base.db.entity.GXOutgoingFileTransferProperties;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.packets.Message;

import java.util.Date;

public class GXChatManager {
	
	public static final String CONVERSATION_ID = "CONVERSATION_ID";
	public static final String CONVERSATION_COMP_ID = "CONVERSATION_COMP_ID";
	
	/**
	 * Every method resolves the service through this client at call time; nothing obtained from
	 * the service is kept here.
	 */
	private GXClient gxClient;
	
	public GXChatManager(GXClient client){
		this.gxClient = client;
	}
	
	public void addMessageContentHandle(GXMessageContentHandle gxMessageContentHandle) {
		gxClient.getGxService().getMessageService().getMessageContentHandles().add(gxMessageContentHandle);
	}

	public void removeMessageContentHandle(GXMessageContentHandle gxMessageContentHandle) {
		gxClient.getGxService().getMessageService().getMessageContentHandles().remove(gxMessageContentHandle);
	}

	public void addMessageListener(GXMessageListener gxMessageListener) {
		gxClient.getGxService().getMessageService().addMessageListener(gxMessageListener);
	}


	public void removeMessageListener(GXMessageListener gxMessageListener) {
		gxClient.getGxService().getMessageService().removeMessageListener(gxMessageListener);
	}
	
	@SuppressWarnings("deprecation")
	public void updateVoiceMessageReadMark(String msgId, int readMark){
		try{
			// Loads the stored content by message id; a missing row, or stored content with no
			// decoded message, ends the call with nothing changed.
			GXImMessageContent content = gxClient.getGxService().getEntityService().get(GXImMessageContent.class,
					msgId);
			if (content ==null){
				return;
			}
			Message message = content.getMessage();
			if(message == null){
				return;
			}
			// attribute 253 holds the voice message read mark
			message.setIntAttribute(MessageAttribute.ATTR_FILE_RECORD_REED_MARK,readMark);
			// The message is re-serialised only after the attribute is set, so the stored bytes
			// carry the new mark; the current connection context is passed in for the encoding.
			content.setContent(message.toByteArray(ImConnectionContextManager.getImConnectionContext()));
			// Without this write-back the mark would exist only on the in-memory message and would
			// not reach storage.
			gxClient.getGxService().getEntityService().update(content);
		} catch (Exception e) {
			LoggerUtil.e(e.getMessage(),e);
		}
		
	}
	
	
	/**
	 * The receive controls here take the download id, while the send controls below take a message
	 * id; all of them only forward to the message service.
	 */
	public String startReceiveFile(String msgId) {
		return gxClient.getGxService().getMessageService().startReceiveFile(msgId);
	}

	public void pauseReceiveFile(String downloadId) {
		gxClient.getGxService().getMessageService().pauseReceiveFile(downloadId);
	}

	public boolean continueReceiveFile(String downloadId) {
		return gxClient.getGxService().getMessageService().continueReceiveFile(downloadId);
	}
	
	public void pauseSendFile(String msgId) {
		gxClient.getGxService().getMessageService().pauseSendFile(msgId);
	}
	
	public boolean continueSendFileMessage(String msgId) {
		return gxClient.getGxService().getMessageService().continueSendFileMessage(msgId);
	}
	

	/**
	 * Converts the download record stored under the message id; null means either no record exists
	 * or the lookup threw a PersistException, which is only printed.
	 */
	public GXDownloadAttachment getDownloadAttachment(String messageId) {
		try {
			GXDownloadFileTransferProperties gxDownloadFileTransferProperties = gxClient.getGxService()
					.getEntityService().get(GXDownloadFileTransferProperties.class, messageId);
			if (gxDownloadFileTransferProperties != null)
				return gxDownloadFileTransferProperties.toGXDownloadAttachment();
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same pattern as the download lookup: null for a missing outgoing record or a printed
	 * PersistException.
	 */
	public GXUploadAttachment getGXUploadAttachment(String messageId) {
		try {
			GXOutgoingFileTransferProperties gxOutgoingFileTransferProperties = gxClient.getGxService()
					.getEntityService().get(GXOutgoingFileTransferProperties.class, messageId);
			if (gxOutgoingFileTransferProperties != null)
				return gxOutgoingFileTransferProperties.toGXUploadAttachment();
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
	public void sendMessage(GXMessage gxMessage){
		gxClient.getGxService().getMessageService().sendMessage(gxMessage);
	}
	
	/**
	 * Mutates the passed message in place: its conversation is replaced and the same object is
	 * sent, so the caller's GXMessage now points at the target conversation.
	 */
	public void forwardMessage(GXMessage message, GXConversation conversation) {
		
		message.setConversation(conversation);
		sendMessage(message);
	}
	
	public GXMessage getMessage(String msgId){
		return gxClient.getGxService().getMessageService().getGXMessage(msgId);
	}
	
	public boolean deleteMessage(String msgId){
		return gxClient.getGxService().getMessageService().deleteMessage(msgId);
	}
	
	
	public void sendTextMessage(GXConversation conversation, String msgContext){
		
		GXMessage gxMessage = new GXMessage();
		// The conversation preview gets the full text here, whereas the other send helpers set a
		// fixed bracketed label.
		conversation.setContent(msgContext);
		gxMessage.setConversation(conversation);
		gxMessage.setText(msgContext);
		// Only this helper also sets the sender name; the other helpers set the sender id alone.
		gxMessage.setSenderId(gxClient.getUserInfoManager().getUserId());
		gxMessage.setSenderName(gxClient.getUserInfoManager().getUserName());
		gxMessage.setMessageContentType(GXMessageContentType.TEXT);
		// The long from getServerTime is read by Date as milliseconds since the epoch.
		gxMessage.setMsgTime(new Date(gxClient.getServerTime()));

		sendMessage(gxMessage);
	}
	
	public void sendFileMessage(GXConversation conversation,String filePath){
		
		
		GXMessage gxMessage = new GXMessage();		
		// This instance supplies only the file name for the preview; the content set next is a
		// separate FileMessage built from the same path.
		FileMessage fileMessage = new FileMessage(filePath);
		
		gxMessage.setContent(new FileMessage(filePath));
		conversation.setContent("[文件]"+ fileMessage.getFileName());
		
		gxMessage.setConversation(conversation);
		gxMessage.setText("[文件]");
		gxMessage.setSenderId(gxClient.getUserInfoManager().getUserId());
		gxMessage.setMessageContentType(GXMessageContentType.FILE);
		gxMessage.setFilePath(filePath);
		gxMessage.setMsgTime(new Date(gxClient.getServerTime()));
		sendMessage(gxMessage);
	}
	
	/**
	 * 发送图片消息 
	 * @param conversation
	 * @param filePath
	 * @param needCompress 即是否有需要进行压缩 ,对相册图片进行true,保持原图将filePath设置后,设置为false不进行压缩操作
	 */
	public void sendPhotoMessage(GXConversation conversation,String filePath,boolean needCompress){
		
		// If compression throws, the stack trace is printed and filePath keeps the original path,
		// so the photo is sent uncompressed.
		if(needCompress){
			try {
				filePath = BitmapUtil.compress(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		GXMessage gxMessage = new GXMessage();		
		conversation.setContent("[图片]");
		gxMessage.setContent(new PhotoMessage(filePath));
		gxMessage.setConversation(conversation);
		gxMessage.setText("[图片]");
		// Both the PhotoMessage and the message's file path use the same value, which is the
		// compressed path when compression succeeded.
		gxMessage.setFilePath(filePath);
		gxMessage.setSenderId(gxClient.getUserInfoManager().getUserId());
		gxMessage.setMessageContentType(GXMessageContentType.IMAGE);
		gxMessage.setMsgTime(new Date(gxClient.getServerTime()));
		sendMessage(gxMessage);
	}
	
	/**
	 * 发送视频
	 * @param conversation
	 * @param filePath 视频绝对文件路径
	 * @param coverByte 视频封面的byte数据
	 * @param duration
	 */
	public void sendVideoMessage(GXConversation conversation,String filePath,byte[] coverByte,int duration){
		GXMessage gxMessage = new GXMessage();		
		conversation.setContent("[视频]");
		VideoMessage videoMessage = new VideoMessage(filePath);
		// Duration and cover bytes travel inside the VideoMessage content rather than on the
		// GXMessage itself.
		videoMessage.setDuration(duration);
		videoMessage.setImgSnapshot(coverByte);
		gxMessage.setContent(videoMessage);
		gxMessage.setConversation(conversation);
		gxMessage.setText("[视频]");
		gxMessage.setFilePath(filePath);
		gxMessage.setSenderId(gxClient.getUserInfoManager().getUserId());
		gxMessage.setMessageContentType(GXMessageContentType.VIDEO);
		gxMessage.setMsgTime(new Date(gxClient.getServerTime()));
		sendMessage(gxMessage);
	}
	
	/**
	 * 发送语音消息 
	 * @param conversation
	 * @param filePath
	 * @param duration
	 */
	public void sendAudioMessage(GXConversation conversation,String filePath,int duration){
		
		
		GXMessage gxMessage = new GXMessage();		
		conversation.setContent("[语音]");
		gxMessage.setText("[语音]");
		// No file path is set on the GXMessage here, unlike in the file, photo and video helpers;
		// the path reaches only the AudioMessage, together with the duration.
		gxMessage.setContent(new AudioMessage(filePath,duration));
		gxMessage.setConversation(conversation);
		gxMessage.setSenderId(gxClient.getUserInfoManager().getUserId());
		gxMessage.setMessageContentType(GXMessageContentType.AUDIO);
		gxMessage.setMsgTime(new Date(gxClient.getServerTime()));
		sendMessage(gxMessage);
	}
	
	
	/**
	 * The integer coordinates go unchanged into LocationMessage; the message text is the position
	 * string itself, while the conversation preview puts a label in front of it.
	 */
	public void sendLocationMessage(GXConversation conversation,int latitudes,int longitudes,String position) {
		
		
		GXMessage gxMessage = new GXMessage();
		gxMessage.setContent(new LocationMessage(latitudes,longitudes,position));
		gxMessage.setConversation(conversation);
		gxMessage.setSenderId(gxClient.getUserInfoManager().getUserId());
		gxMessage.setMsgTime(new Date(gxClient.getServerTime()));
		conversation.setContent("[位置]" + position);
		gxMessage.setText(position);
		gxMessage.setMessageContentType(GXMessageContentType.LOCATION);
		sendMessage(gxMessage);
	}
	/**
	 * Works like the shorter overload, but the LocationMessage also carries the road description
	 * and the map image bytes.
	 */
	public void sendLocationMessage(GXConversation conversation,int latitudes,int longitudes,String position,
			String positionRoad,byte[] mapByte) {
		
		
		GXMessage gxMessage = new GXMessage();
		gxMessage.setContent(new LocationMessage(latitudes,longitudes,position,positionRoad,mapByte));
		gxMessage.setConversation(conversation);
		gxMessage.setSenderId(gxClient.getUserInfoManager().getUserId());
		gxMessage.setMsgTime(new Date(gxClient.getServerTime()));
		conversation.setContent("[位置]" + position);
		gxMessage.setText(position);
		gxMessage.setMessageContentType(GXMessageContentType.LOCATION);
		sendMessage(gxMessage);
	}
}
