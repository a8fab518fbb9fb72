/*
 * Stores IM protocol messages, which arrive as incoming, synchronized or locally sent, and starts
 * the follow-up work each kind needs. All three public handlers go through saveMessageIfNotExists.
 * It writes a serialized content entity and a properties entity keyed by the message id, derives a
 * content type from the business type and MIME attribute, and passes newly stored messages to the
 * conversation service. Incoming and synchronized voice or file messages then register download
 * transfer properties. Incoming messages may also raise a system notification and queue
 * notification pages in NotificationMessageHandler.
 */
package com.eltetec.base.message;

import android.content.Intent;
import android.text.TextUtils;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.enums.IntentActionType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.NotificationMessage;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImMessageContent;
import com.eltetec.base.db.entity.GXImMessageProperties;
import com.eltetec.base.file.download.DownloadFileService;
import com.eltetec.base.utils.GXAudioUtil;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.base.AttributeSupport;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.constant.biz.MessageBusinessTypes;
import com.eltetec.im.protocol.packets.Message;

import java.util.Date;

public class MessageHandler implements GXMessageHandler {

	/**
	 * Returns true only when a new properties entity was written. A FILE_SYNC message instead
	 * resets the download status of the file id read from string attribute 2 to init and returns
	 * true without storing anything. If the properties entity already exists, the result is false,
	 * so a message delivered twice is not stored or sent to the conversation service again.
	 */
	private boolean saveMessageIfNotExists(GXService gxService, Message message, GXMessageStatus status, GXMessageWay way) {
        try {
            if (MessageBusinessTypes.FILE_SYNC == message.getBusinessType()) {
            	String fileId = message.getStringAttribute(2);
            	DownloadFileService downloadFileService = DownloadFileService.getInstance(gxService);
                downloadFileService.updateDownloadFileTransferProperties(fileId, GXDownLoadFileStatus.init);
                return true;
			} else {

				// 检查消息内容是否已经存在 如果存在，消息内容实体就是用已存在的实体
				if (gxService.getEntityService().get(
						GXImMessageContent.class, message.getId().toString()) == null) {

					// The content bytes are written with the current connection context, so that
					// context's connection version is stored with them as the packet version,
					// along with the current protocol version.
					ImConnectionContext imConnectionContext = ImConnectionContextManager
							.getImConnectionContext();

					byte[] content = message.toByteArray(imConnectionContext);

					GXImMessageContent messageContent = new GXImMessageContent();
					messageContent.setContent(content);
					messageContent.setId(message.getId().toString());
					messageContent.setPacketVersion(imConnectionContext
							.getConnVersion());
					messageContent
							.setProtocolVersion(ImConnectionContextManager.CURRENT_VERSION);
					// This is reached only when no content entity exists for the id, so an
					// existing content entity is kept as it is.
					gxService.getEntityService().persist(messageContent);
				}

				// 消息属性实体不存在时才创建
				GXImMessageProperties messageProperties = gxService
						.getEntityService().get(GXImMessageProperties.class, message.getId().toString());
				if (messageProperties == null) {
					messageProperties = new GXImMessageProperties();
					messageProperties.setId(message.getId().toString());
					messageProperties.setMsgBusinessType(message.getBusinessType());
					messageProperties.setFromComponentId(message.getFrom().getComponentId());
					messageProperties.setFromId(message.getFrom().getId());
					messageProperties.setMsgBody(message.getMessageBody());
					messageProperties.setMsgType(message.getMessageType());
					messageProperties.setStatus(status);
					// The stored message time is the arrival time, which Date reads as epoch
					// milliseconds.
					messageProperties.setMsgTime(new Date(
							message.getArrivedTime()));
					messageProperties.setToComponentId(message.getTo().getComponentId());
					messageProperties.setToId(message.getTo().getId());

					messageProperties.setWay(way);
					messageProperties.setMsgSenderId(message.getSender());
					messageProperties.setMsgSenderName(message.getSenderName());
					
					// For FILE messages the content type comes from the MIME attribute. Null gives
					// FILE, an image/ prefix gives IMAGE, exactly audio/exsyschat gives AUDIO, a
					// video/exsyschat prefix gives VIDEO, and anything else gives FILE. For
					// example, image/png gives IMAGE and video/mp4 gives FILE.
					if (MessageBusinessTypes.FILE == message.getBusinessType() ) {
						messageProperties.setFileSize(message.getLongAttribute(MessageAttribute.ATTR_FILE_SIZE));
						messageProperties.setMimeType(message.getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE));
						if (messageProperties.getMimeType() == null) {
							messageProperties.setMessageContentType(GXMessageContentType.FILE);
						}else if (messageProperties.getMimeType().startsWith("image/") ) {
							messageProperties.setMessageContentType(GXMessageContentType.IMAGE);
						}else if (messageProperties.getMimeType().equals("audio/exsyschat")) {
							messageProperties.setMessageContentType(GXMessageContentType.AUDIO);
						}else if (messageProperties.getMimeType().startsWith("video/exsyschat")) {
							messageProperties.setMessageContentType(GXMessageContentType.VIDEO);
						}else {
							messageProperties.setMessageContentType(GXMessageContentType.FILE);
						}
					}else if (message.getBusinessType() == MessageBusinessTypes.TEXT) {
						// The remaining business types map one to one, and a type matched by none
						// of these branches leaves the content type unset.
						messageProperties.setMessageContentType(GXMessageContentType.TEXT);
					}else if (MessageBusinessTypes.TEXT_PROMPT == message.getBusinessType()) {
						messageProperties.setMessageContentType(GXMessageContentType.TIP);
					}else if (MessageBusinessTypes.FLOW_INIT == message.getBusinessType() ) {
						messageProperties.setMessageContentType(GXMessageContentType.WORK_FLOW_INIT);
					}else if (MessageBusinessTypes.CUSTOM == message.getBusinessType()) {
						messageProperties.setMessageContentType(GXMessageContentType.CUSTOM);
					}else if (MessageBusinessTypes.FLOW_ADD_PARTICIPANT == message.getBusinessType()) {
						messageProperties.setMessageContentType(GXMessageContentType.WORK_FLOW_ADD_PARTICIPANT);
					} else if (MessageBusinessTypes.LOCATION == message.getBusinessType()) {
						messageProperties.setMessageContentType(GXMessageContentType.LOCATION);
					} else if (MessageBusinessTypes.SHARE == message.getBusinessType()) {
						messageProperties.setMessageContentType(GXMessageContentType.SHARE);
					} else if (MessageBusinessTypes.FLOW_MSG == message.getBusinessType()) {
						messageProperties.setMessageContentType(GXMessageContentType.WORK_FLOW_MSG);
					} else if (MessageBusinessTypes.FILE_SYNC == message.getBusinessType()) {
						messageProperties.setMessageContentType(GXMessageContentType.FILE_SYNC);
					} else if (9 == message.getBusinessType()) {
						messageProperties.setMessageContentType(GXMessageContentType.NOTIFICATION);
					} 

					// The owner is From for incoming messages and To for outgoing ones, taken from
					// the two owner getters, so an overriding subclass changes both stored owner
					// fields together.
					switch (way) {
						case Incoming:
							messageProperties.setOwnId(this.getIncomingMessageOwnerByMessage(message).getId());
							messageProperties.setOwnComponentId(this.getIncomingMessageOwnerByMessage(message).getComponentId());
							break;
						case Outgoing:
							messageProperties.setOwnId(this.getOutgoingMessageOwnerByMessage(message).getId());
							messageProperties.setOwnComponentId(this.getOutgoingMessageOwnerByMessage(message).getComponentId());
							break;

						default:
							break;
					}
					gxService.getEntityService().persist(messageProperties);
					// Only newly stored messages reach the conversation service, because an
					// existing properties entity skips this block and returns false.
					gxService.getConversationService().processIncomingMessage(message);
					return true;
				}
				return false;
			} 
        } catch (PersistException e) {
        	// Persistence failures end here, and callers see false, the same result as a
        	// duplicate.
        	LoggerUtil.e(e.getMessage(), e);
        	return false;
        }

    }
	
	@Override
	public boolean handleIncomingMessage(GXService gxService, Message message, GXMessageCallback callback) {
		// Stores the message as Received and Incoming. The callback gets onSuccess for a new
		// message and onError for a duplicate or a failed save.
		boolean saved = saveMessageIfNotExists(gxService, message, GXMessageStatus.Received, GXMessageWay.Incoming);
		
		if (saved) {
			if (callback != null) {
				callback.onSuccess(message);
			}
		}else {
			if (callback != null) {
				callback.onError(message);
			}
		}
		
		/**
		 * 只有当语音消息时，状态改为接受消息时开始 下载语音文件
		 */
		if (isVoiceMessage(message) ) {
			// The voice download starts whether or not the save succeeded, so a duplicate voice
			// message still calls startReceiveFile.
			gxService.getMessageService().startReceiveFile(message.getId().toString());
		}else if (isFileMessage(message) ) {
			
			// For a non-voice file message the return value is whether transfer properties were
			// saved, and the notification step below is not reached.
			return DownloadFileService.getInstance(gxService).saveDownloadFileTransferProperties(message) != null;
		}

		//处理后台通知问题
		if (saved && gxService.getGxClient().getMsgNotificationUtil().isNotificationDue() && message.getBusinessType() != MessageBusinessTypes.FILE_SYNC){

			// This runs only for newly saved, non-FILE_SYNC messages while the notification
			// utility reports one is due. The message is reloaded as a GXMessage to get its
			// conversation and stored time.
			GXMessage msg = gxService.getMessageService().getGXMessage(message.getId().toString());

			// Without a conversation no intent can be built, so no notification is shown.
			if (msg == null || msg.getConversation() == null){
				return saved;
			}

			//过滤掉半小时前的历史推送
			long distance = gxService.getServerTime() - msg.getMsgTime().getTime();
			// 1 * 30 * 60 * 1000 is 1,800,000 ms. A message whose stored time lags server time by
			// more than that, for example 31 minutes, is not announced.
			if (distance > 1 * 30 * 60 * 1000) {
				return saved;
			}

			// The intent stays null for conversation types other than single, group and workflow
			// chat, and showNotification is still called with it.
			Intent intent = null;
			String curConvId = msg.getConversation().getId();

			if (GXConversationType.SingleChat == msg.getConversation().getType()){
				intent = gxService.getIntentAction().getIntent(gxService.getContext(), IntentActionType.AT_SINGLE_CHAT, curConvId);
			}else if (GXConversationType.GroupChat == msg.getConversation().getType()) {
				intent = gxService.getIntentAction().getIntent(gxService.getContext(), IntentActionType.AT_GROUP_CHAT, curConvId);
			}else if (GXConversationType.WorkflowChat == msg.getConversation().getType()) {
				intent = gxService.getIntentAction().getIntent(gxService.getContext(), IntentActionType.AT_FLOW_CHAT, curConvId,msg.getConversation().getComponentId());
			}

			gxService.getGxClient().getMsgNotificationUtil().showNotification(intent,msg.getConversation());

			// Notification content is also queued in NotificationMessageHandler, which opens its
			// page from the main thread.
			if (msg.getContent() instanceof NotificationMessage){
				NotificationMessage notificationMessage = (NotificationMessage) msg.getContent();
				NotificationMessageHandler.getInstance().addMessage(notificationMessage);
			}
		}

		return saved;
	}
	
	/**
	 * Synchronized messages are stored as Outgoing with status SentToServer. A voice or file
	 * message continues only when the save created a new record, and then registers download
	 * transfer properties. Each failed step returns false.
	 */
	@Override
	public boolean handleSynchronizeMessage(GXService gxService, Message message) {
		/**
		 * 只有当语音消息时，状态改为消息送达时 下载语音文件
		 */
		if (isVoiceMessage(message) ) {
			//如果是语音消息，阅读状态设置为未阅读
			message.setIntAttribute(MessageAttribute.ATTR_FILE_RECORD_REED_MARK, GXAudioUtil.unRead());
			// The unread mark is set before saving, so it is already on the message when
			// saveMessageIfNotExists serializes it.
			boolean saved = saveMessageIfNotExists(gxService, message, GXMessageStatus.SentToServer, GXMessageWay.Outgoing);
			
			if (saved == false) {
				return false;
			}
			boolean saveSuccess = DownloadFileService.getInstance(gxService).saveDownloadFileTransferProperties(message) != null ? true : false;
			
			if (saveSuccess == false) {
				return false;
			}
			
			// The download starts only after both the record and its transfer properties exist,
			// unlike the incoming path.
			gxService.getMessageService().startReceiveFile(message.getId().toString());
		}else if (isFileMessage(message) ) {
			boolean saved = saveMessageIfNotExists(gxService, message, GXMessageStatus.SentToServer, GXMessageWay.Outgoing);
			
			if (saved == false) {
				return false;
			}
			
			return DownloadFileService.getInstance(gxService).saveDownloadFileTransferProperties(message) != null;
		}
		
		// Any message that is neither voice nor file is only stored, with the same status and way.
		return saveMessageIfNotExists(gxService, message, GXMessageStatus.SentToServer, GXMessageWay.Outgoing);
	}

	@Override
	public boolean handleOutgoingMessage(GXService gxService, Message message) {
		// Locally created messages are stored with status Sending and way Outgoing.
		return saveMessageIfNotExists(gxService, message, GXMessageStatus.Sending, GXMessageWay.Outgoing);
	}

	@Override
	public PeerId getIncomingMessageOwnerByMessage(Message message) {
		// The sender is the owner of an incoming message.
		return message.getFrom();
	}

	@Override
	public PeerId getOutgoingMessageOwnerByMessage(Message message) {
		// The recipient is the owner of an outgoing message.
		return message.getTo();
	}
	
	
	/**
	 * 传入的message是否为语音消息
	 * @param message
	 * @return
	 */
	private boolean isVoiceMessage(Message message){
		// Null is rejected first because the checks below dereference the message and its To peer.
		if (message == null) {
			return false;
		}
		//是语音消息的条件   
		//    1)0代表是单聊类型       
		//    2)To里面的componentId为空或者null
		//    3)businessType为媒体或文件同步类型
		//    4)MimeType属性值为"audio/exsyschat"
		if (((message.getMessageType() == Message.MSG_TYPE_CHAT && TextUtils.isEmpty(message.getTo().getComponentId()))) && 
				(MessageBusinessTypes.FILE == message.getBusinessType() || MessageBusinessTypes.FILE_SYNC == message.getBusinessType() )) {
			
			String curMimeType = message.getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE);
			
			// A missing MIME attribute means the message is not a voice message.
			return (curMimeType != null && curMimeType.equals("audio/exsyschat"));
		}
		return false;
	}
	
	/**
	 * 传入的message是否为文件消息
	 * @param message
	 * @return
	 */
	private boolean isFileMessage(Message message){
		if (message == null) {
			return false;
		}
		// Unlike the voice check, group chats also qualify, FILE_SYNC does not, and a missing MIME
		// attribute counts as a file. Because of the MIME test, this check and isVoiceMessage
		// never both hold for one message.
		int type = message.getMessageType();
		//是文件的条件   
		//    1)type == 0  ||  type == 1 
		//    2)To里面的componentId为空或者null
		//    3)businessType为媒体类型
		//    4)MimeType属性值不为音频	
		if (((type == Message.MSG_TYPE_CHAT || type == Message.MSG_TYPE_GROUP_CHAT) && (TextUtils.isEmpty(message.getTo().getComponentId()))) && (MessageBusinessTypes.FILE == message.getBusinessType())) {
			String curMimeType = message.getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE);
			return (curMimeType == null || !curMimeType.equals("audio/exsyschat"));
		}
		return false;
	}


	/**
	 * Logs status, way, body, type, sender and the attribute set between marker lines.
	 */
	private void printMessage(Message message,GXMessageStatus status, GXMessageWay messageWay) {
		LoggerUtil.i("===============start print message==============");
		LoggerUtil.i("message status = " + status.name() + ", messageWay = " + messageWay.name());
		LoggerUtil.i("body = " + message.getMessageBody() + ", type = " + message.getMessageType() + ", sender = " + message.getSender() + ", senderName = " + message.getSenderName());
		AttributeSupport attributeSupport = message.getAttributes();
		if (attributeSupport != null) {
			attributeSupport.print();
		}
		LoggerUtil.i("===============end print message==============");
	}
	
}
