/*
 * Moves chat messages between the protocol layer, the local message tables and the registered
 * GXMessageListener callbacks. Outgoing GXMessage objects become protocol Message packets and are
 * handed to IO tasks: the handler stores them, then file messages negotiate an upload and other
 * messages go to a send job. Incoming, synchronized, offline and receipt packets go through the
 * same handler or a conditional STATUS update, then through the conversation service. Only after
 * that is a GXMessage built by msgToGxMsg and listeners are fired. The remaining methods query
 * stored rows and start, resume or pause attachment transfers through named job executors.
 */
package com.eltetec.base.service;

import android.content.ContentValues;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationStatus;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.AudioMessage;
import com.eltetec.android.model.msg.CustomerMessage;
import com.eltetec.android.model.msg.FileMessage;
import com.eltetec.android.model.msg.FlowAddUserMessage;
import com.eltetec.android.model.msg.FlowInitMessage;
import com.eltetec.android.model.msg.FlowMessage;
import com.eltetec.android.model.msg.GXMessageContentHandle;
import com.eltetec.android.model.msg.LocationMessage;
import com.eltetec.android.model.msg.NotificationMessage;
import com.eltetec.android.model.msg.PhotoMessage;
import com.eltetec.android.model.msg.ShareMessage;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXDownloadFileTransferProperties;
import com.eltetec.base.db.entity.GXImMessageContent;
import com.eltetec.base.db.entity.GXImMessageProperties;
import com.eltetec.base.db.entity.GXOutgoingFileTransferProperties;
import com.eltetec.base.db.entity.GXRecentChatEntity;
import com.eltetec.base.db.entity.GXRecentChatId;
import com.eltetec.base.file.download.DownloadFileJobExecutor;
import com.eltetec.base.file.download.DownloadFileService;
import com.eltetec.base.file.download.IncomingFile;
import com.eltetec.base.file.upload.OutgoingMsgFileJobExecutor;
import com.eltetec.base.file.upload.UploadFile;
import com.eltetec.base.file.upload.UploadFileService;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.message.GXMessageHandler;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.base.message.MessageHandler;
import com.eltetec.base.message.SendMessageJobExecutor;
import com.eltetec.base.message.SendMessagePerpetualJobExecutor;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.GXAudioUtil;
import com.eltetec.base.utils.GXHashUtil;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.constant.biz.MessageBusinessTypes;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageReceipt;
import com.eltetec.im.protocol.packets.NegotiateDownloadFile;
import com.eltetec.im.protocol.packets.NegotiateUploadFile;
import com.eltetec.im.protocol.packets.OfflineClientReceipt;
import com.eltetec.im.protocol.packets.OfflineMessage;
import com.eltetec.im.protocol.packets.OfflinePacket;
import com.eltetec.im.protocol.packets.SynchronizeMessage;
import com.eltetec.im.protocol.packets.filetransfer.SendMessageDealType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class GXMessageService {

    /**
     * Attribute key whose string value getGXConversation uses as the title of a single-chat
     * conversation.
     */
    private static final int ATTR_SENDER_NAME = 2;

    private GXService gxService;

    /**
     * Shared by every notification path here, some of which fire from posted IO tasks rather than
     * the caller's thread.
     */
    private GXEventListenerList<GXMessageListener> messageListeners = new GXEventListenerList<GXMessageListener>();

    /**
     * Order matters: msgToGxMsg stops at the first handle whose accept matches the content type,
     * so a handle added earlier wins over a later one for the same type.
     */
    private List<GXMessageContentHandle> messageContentHandles = new ArrayList<GXMessageContentHandle>();

    /**
     * Created in the constructor; each private processing helper recreates it when it is null
     * before delegating, so a null handler never reaches a call.
     */
    private GXMessageHandler handler;

    /**
     * Registers eleven content handles in a fixed order, which decides how msgToGxMsg resolves
     * non-text content. The constructor only keeps gxService and never calls into it.
     */
    public GXMessageService(GXService gxService) {
        this.gxService = gxService;

        handler = new MessageHandler();

        messageContentHandles.add(new PhotoMessage());
        messageContentHandles.add(new AudioMessage());
        messageContentHandles.add(new LocationMessage());
        messageContentHandles.add(new FileMessage());
        messageContentHandles.add(new CustomerMessage());

        messageContentHandles.add(new FlowAddUserMessage());
        messageContentHandles.add(new FlowInitMessage());
        messageContentHandles.add(new FlowMessage());
        messageContentHandles.add(new ShareMessage());
        messageContentHandles.add(new NotificationMessage());

        messageContentHandles.add(new VideoMessage());
    }

    /**
     * Returns the live list held in the field, so a caller that adds or removes handles changes
     * how later messages are converted.
     */
    public List<GXMessageContentHandle> getMessageContentHandles() {
        return messageContentHandles;
    }

    public GXEventListenerList<GXMessageListener> getMessageListeners() {
        return messageListeners;
    }

    public void addMessageListener(GXMessageListener listener) {
        messageListeners.addListener(listener);
    }

    public void removeMessageListener(GXMessageListener listener) {
        messageListeners.removeListener(listener);
    }

    /**
     * Marks a message failed only while its stored row is still Sending, so a message already
     * acknowledged by the server is not moved back. The conversation update and the onSendFailed
     * event happen only when that update touched at least one row. A second failure report for the
     * same message therefore changes nothing and fires nothing. Persistence errors are logged and
     * swallowed.
     */
    public void notifyMessageSendFailed(final Message message) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", GXMessageStatus.SendFailed.name());
        try {
            if (gxService.getEntityService().update(
                    GXImMessageProperties.class,
                    cv,
                    "MSG_ID = ? AND STATUS IN (?)",
                    new String[]{message.getId().toString(),
                        GXMessageStatus.Sending.name()}) > 0) {
                // The conversation is updated on the calling thread, while the listener event is
                // posted as an IO task and so runs later.
                gxService.getConversationService()
                        .processSendFailed(message);
                GXClient.getInstance().getGxService().getConnectionService()
                        .postIoTask(new Runnable() {
                            @Override
                            public void run() {
                                messageListeners.fireListener(listener -> listener.onSendFailed(msgToGxMsg(
                                        message,
                                        GXMessageStatus.SendFailed)));
                            }
                        });
            }
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Listeners hear about the message only when the handler reports that it accepted it. The
     * event carries a GXMessage built with status Received.
     */
    public void processIncomingMessage(final Message message) {
        if (processIncomingMessageWithoutEvent(message)) {
            gxService.getMessageService().getMessageListeners()
                    .fireListener(listener -> listener.onReceiveMessage(msgToGxMsg(message,
                            GXMessageStatus.Received)));
        }
    }

    /**
     * The null third argument goes to handleIncomingMessage unchanged; the handler's result is the
     * only gate for the incoming event.
     */
    private boolean processIncomingMessageWithoutEvent(Message message) {
        if (handler == null) {
            handler = new MessageHandler();
        }
        return handler.handleIncomingMessage(gxService, message, null);
    }

    /**
     * Moves a stored message to SentToServer, but only from Sending or SendFailed. For example, if
     * the client receipt arrived first and the row already reads SentToClient, the update touches
     * no rows, so neither the conversation nor the listeners hear about it. A missing message is
     * silently ignored.
     */
    public void processServerReceipt(final UUID msgId) {
        try {
            Message message = getMessage(msgId.toString());

            if (message != null) {
                ContentValues cv = new ContentValues();
                cv.put("STATUS", GXMessageStatus.SentToServer.name());
                if (gxService.getEntityService().update(
                        GXImMessageProperties.class,
                        cv,
                        "MSG_ID = ? AND STATUS IN (?, ?)",
                        new String[]{message.getId().toString(),
                            GXMessageStatus.Sending.name(),
                            GXMessageStatus.SendFailed.name()}) > 0) {
                    gxService.getConversationService().processServerReceipt(
                            message);

                    messageListeners
                            .fireListener(listener -> listener.onReceiveServerReceipt(msgToGxMsg(
                                    message,
                                    GXMessageStatus.SentToServer)));
                }
            }
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Conversation processing and the onReceiveSynchronizeMessage event both depend on the handler
     * accepting the message. The event reports the message as SentToClient.
     */
    public void processSynchronizeMessage(final Message message) {
        if (processSynchronizeMessageWithoutEvent(message)) {
            gxService.getConversationService().processSynchronizeMessage(
                    message);

            gxService.getMessageService().getMessageListeners()
                    .fireListener(listener -> listener.onReceiveSynchronizeMessage(gxService
                            .getMessageService().msgToGxMsg(
                            message, GXMessageStatus.SentToClient)));
        }
    }

    private boolean processSynchronizeMessageWithoutEvent(Message message) {
        if (handler == null) {
            handler = new MessageHandler();
        }
        return handler.handleSynchronizeMessage(gxService, message);
    }

    /**
     * Only builds the packet and does not store or send it. Both the from peer and the sender are
     * the current user, and the arrival time is the server time from gxService rather than the
     * device clock.
     */
    public Message getDefaultMessage(String msgBody, int type, int businessType,
                                     PeerId to) {
        Message msg = new Message();
        msg.setMessageBody(msgBody);
        msg.setMessageType(type);
        msg.setBusinessType(businessType);

        // 设置IM的from
        String user = gxService.getUserService().getUserInfo().getUserId();
        msg.setFrom(new PeerId(user));
        msg.setTo(to);
        msg.setArrivedTime(gxService.getServerTime());
        // 设置当前消息的发送者
        msg.setSender(user);
        return msg;
    }

    /**
     * Builds the listener-facing view of a protocol message. The conversation is derived from the
     * same status, and direction comes from comparing the sender with the current user. The
     * content type comes from setGXMessageContentType. TEXT messages return without content. Other
     * types take their content from the first matching content handle, and when no handle accepts
     * the type the content stays unset.
     */
    private GXMessage msgToGxMsg(final Message message, GXMessageStatus status) {
        GXMessage gxMessage = new GXMessage();
        gxMessage.setMsgId(message.getId().toString());
        gxMessage.setText(message.getMessageBody());
        gxMessage.setConversation(getGXConversation(message, status));
        gxMessage.setStatus(status);
        gxMessage.setMsgTime(new Date(message.getArrivedTime()));
        gxMessage.setSenderId(message.getSender());
        gxMessage.setSenderName(message.getSenderName());
        // Outgoing versus Incoming depends on whether the message is from the current user id, not
        // on the status passed in.
        if (message.isFromMe(gxService.getUserService().getUserInfo()
                .getUserId())) {
            gxMessage.setWay(GXMessageWay.Outgoing);
        } else {
            gxMessage.setWay(GXMessageWay.Incoming);
        }
        setGXMessageContentType(gxMessage, message);

        if (GXMessageContentType.TEXT == gxMessage.getMessageContentType()) {
            return gxMessage;
        } else {

            // Only the first accepting handle runs; the break keeps a later handle from
            // overwriting the content.
            for (GXMessageContentHandle c : getMessageContentHandles()) {
                if (c.accept(gxMessage.getMessageContentType())) {
                    gxMessage.setContent(c.handle(gxMessage));
                    break;
                }
            }
            return gxMessage;
        }
    }

    /**
     * The lock covers only the field updates, the conversion and the posting of the IO task. The
     * posted work runs later without it. The caller's GXMessage is modified in place: direction,
     * Sending status, the current org instance id and finally the generated message id.
     */
    public synchronized void sendMessage(final GXMessage gxMessage) {
        gxMessage.setWay(GXMessageWay.Outgoing);
        gxMessage.setStatus(GXMessageStatus.Sending);
        gxMessage.setInstanceId(gxService.getUserService().getUserInfo()
                .getCurOrgInstance());
        final Message message = gxMsgToMessage(gxMessage);

        if (message == null) {
            LoggerUtil.e("send msg error , msg is null");
            return;
        }
        // The protocol id is written back so that later receipts and failure events, which carry
        // this id, refer to the same GXMessage.
        gxMessage.setMsgId(message.getId().toString());
        if (message.getBusinessType() == MessageBusinessTypes.FILE) {

            // File messages are sent as an upload. On the IO task the handler must accept the
            // message first. Then upload info is saved, a NegotiateUploadFile is built from the
            // saved properties and the upload job is started. If saving returns null, the task
            // ends quietly with no conversation update and no event.
            GXClient.getInstance().getGxService().getConnectionService()
                    .postIoTask(new Runnable() {

                        @Override
                        public void run() {

                            if (processOutgoingMessageWithoutEvent(message)) {

                                // The returned properties supply the file id, name, size, mime
                                // type and transfer settings copied into the negotiation packet
                                // below.
                                GXOutgoingFileTransferProperties properties = UploadFileService.getInstance(gxService).saveUploadFileInfo(message, gxMessage.getFilePath(), gxMessage.getInstanceId(),
                                        gxMessage.getInstanceId());

                                if (properties == null) {
                                    return;
                                }

                                // The outgoing file id must be a UUID string, or UUID.fromString
                                // throws inside the IO task. This first attempt sets relay
                                // transfer to false; continueSendFileMessage sets it to true when
                                // resuming.
                                NegotiateUploadFile negotiateUploadFile = new NegotiateUploadFile();
                                negotiateUploadFile.setFileId(UUID.fromString(properties.getOutgoingFileId()));
                                negotiateUploadFile.setFileName(properties.getFileName());
                                negotiateUploadFile.setFileSize(properties.getFileSize());
                                negotiateUploadFile.setMimeType(properties.getMimeType());
                                negotiateUploadFile.setRelayTransfer(false);
                                SendMessageDealType messageFileTransferType = new SendMessageDealType();
                                messageFileTransferType.setMessage(message);
                                // The message itself rides inside the upload request as its
                                // success handling, wrapped in a SendMessageDealType.
                                negotiateUploadFile.setFileSuccessDealType(messageFileTransferType);
                                negotiateUploadFile.setOrgId(properties.getOrgId());
                                negotiateUploadFile.setFlowType(properties.getFlowType());
                                negotiateUploadFile.setToImInstanceId(gxMessage.getInstanceId());
                                negotiateUploadFile.setPluginId(gxMessage.getInstanceId());
                                negotiateUploadFile.setTransType(properties.getTransType());
                                negotiateUploadFile.setFileServerType(properties.getFileServiceType());
                                negotiateUploadFile.setUserId(gxService.getUserService().getUserInfo().getUserId());
                                // need to set hash value
                                try {
                                    File file = new File(gxMessage.getFilePath());

                                    // Files of 262144 bytes or less reuse the whole-file hash as
                                    // the slice hash; larger files get a separate hash from the
                                    // two-argument getHash with 262144. For example, a 100000-byte
                                    // file sends the same value twice, while a 1000000-byte file
                                    // sends two different computations. An IOException is only
                                    // printed, and the upload goes ahead with whichever hash
                                    // fields were set.
                                    negotiateUploadFile.setHash(GXHashUtil.getHash(file));

                                    if (file.length() <= 262144L) {
                                        negotiateUploadFile.setSliceHash(negotiateUploadFile.getHash());
                                    } else {
                                        negotiateUploadFile.setSliceHash(GXHashUtil.getHash(file, 262144L));
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                UploadFile uploadFile = new UploadFile(negotiateUploadFile, gxMessage.getFilePath());

                                // Executors are looked up by name and cast. If something other
                                // than an OutgoingMsgFileJobExecutor is registered under this
                                // name, a ClassCastException is thrown in the IO task.
                                OutgoingMsgFileJobExecutor outgoingFileJobExecutor = (OutgoingMsgFileJobExecutor) gxService
                                        .getJobManager().getJobExecutor(
                                                "OUTGOING_FILE_JOB");

                                // The conversation update and the onSendingMessage event come
                                // after the upload is queued, and only on this accepted path.
                                outgoingFileJobExecutor.sendFile(uploadFile, message.getId().toString());
                                gxService.getConversationService().processSendingMessage(message);
                                messageListeners
                                        .fireListener(listener -> listener.onSendingMessage(gxMessage));
                            }
                        }
                    });

            return;
        }
        // For non-file messages, the conversation update and onSendingMessage happen only when the
        // handler accepts the message. The send job, however, is called in every case, so the
        // packet is handed to SEND_MESSAGE_JOB even when the handler returns false.
        GXClient.getInstance().getGxService().getConnectionService()
                .postIoTask(new Runnable() {

                    @Override
                    public void run() {

                        if (processOutgoingMessageWithoutEvent(message)) {
                            gxService.getConversationService().processSendingMessage(message);
                            messageListeners
                                    .fireListener(listener -> listener.onSendingMessage(gxMessage));
                        }

                        SendMessageJobExecutor jobExecutor = (SendMessageJobExecutor) gxService
                                .getJobManager().getJobExecutor(
                                        "SEND_MESSAGE_JOB");
                        jobExecutor.sendMessage(message);
                    }
                });
    }

    /**
     * A non-null result from the helper is enough to update the conversation and fire
     * onReceiveClientReceipt with status SentToClient.
     */
    public void processClientReceipt(final MessageReceipt messageReceipt) {
        final Message msg = processClientReceiptWithoutEvent(messageReceipt);
        if (msg != null) {
            gxService.getConversationService().processClientReceipt(msg);

            gxService.getMessageService().getMessageListeners()
                    .fireListener(listener -> listener.onReceiveClientReceipt(gxService
                            .getMessageService().msgToGxMsg(msg,
                                    GXMessageStatus.SentToClient)));
        }
    }

    /**
     * Moves the stored row to SentToClient from SentToServer, Sending or SendFailed. The update
     * count is ignored, and the message is returned whenever it exists. A duplicate receipt for a
     * row already at SentToClient still returns the message, so callers still notify the
     * conversation service. Null is returned when the message is missing or persistence fails.
     */
    private Message processClientReceiptWithoutEvent(MessageReceipt messageReceipt) {
        try {
            Message message = gxService.getMessageService().getMessage(messageReceipt.getMessageId().toString());
            if (message != null) {
                ContentValues cv = new ContentValues();
                cv.put("STATUS", GXMessageStatus.SentToClient.name());
                gxService.getEntityService()
                        .update(GXImMessageProperties.class,
                                cv,
                                "MSG_ID = ? AND STATUS IN (?, ?, ?)",
                                new String[]{message.getId().toString(),
                                        GXMessageStatus.SentToServer.name(),
                                        GXMessageStatus.Sending.name(),
                                        GXMessageStatus.SendFailed.name()});

                return message;
            }
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Handles a batch of offline packets without firing per-message events. Accepted messages and
     * synchronized messages are collected into one list. After the loop the conversation service
     * is told once, and listeners get a single onReceivedOfflineMessages call. Stand-alone client
     * receipts update the conversation but are not added to the list. Receipts carried inside a
     * sync packet are added. Packet types other than the three checked are skipped.
     */
    void processOfflineMessages(OfflinePacket[] packets) {
        List<GXMessage> gxMessageList = new ArrayList<GXMessage>();
        for (OfflinePacket p : packets) {
            if (p.getType() == OfflinePacket.TYPE_OFFLINE_MESSAGE) {
                OfflineMessage om = (OfflineMessage) p;

                // Incoming offline messages enter the list as Received only when the handler
                // accepts them.
                if (processIncomingMessageWithoutEvent((Message) om.getMessage())) {
                    gxMessageList.add(msgToGxMsg((Message) om.getMessage(),
                            GXMessageStatus.Received));
                }
            } else if (p.getType() == OfflinePacket.TYPE_CLIENT_RECEIPT) {
                OfflineClientReceipt ocr = (OfflineClientReceipt) p;
                Message m = processClientReceiptWithoutEvent((MessageReceipt) ocr
                        .getMessageReceipt());
                if (m != null) {
                    gxService.getConversationService().processClientReceipt(m);
                }
            } else if (p.getType() == OfflinePacket.TYPE_SYNC_MESSAGE) {
                // A sync packet can carry both a message and a client receipt. Each is processed
                // on its own, so one batch entry may add two GXMessages.
                SynchronizeMessage sm = (SynchronizeMessage) p;
                if (processSynchronizeMessageWithoutEvent((Message) sm.getMessage())) {
                    gxService.getConversationService().processSynchronizeMessage((Message) sm.getMessage());
                    gxMessageList.add(msgToGxMsg((Message) sm.getMessage(),
                            GXMessageStatus.SentToClient));
                }

                if (sm.getClientReceipt() != null) {
                    Message m = processClientReceiptWithoutEvent((MessageReceipt) sm
                            .getClientReceipt());
                    if (m != null) {
                        gxService.getConversationService().processClientReceipt(m);
                        gxMessageList.add(msgToGxMsg(m,
                                GXMessageStatus.SentToClient));
                    }
                }
            }
        }

        // An empty list means nothing was accepted, and neither the conversation service nor the
        // listeners are called.
        if (gxMessageList.size() > 0) {
            gxService.getConversationService().processReceivedOfflineMessage();
            gxService.getMessageService().getMessageListeners()
                    .fireListener(listener -> listener.onReceivedOfflineMessages(gxMessageList));
        }
    }

    /**
     * 接收组件音频文件完成时，更新指定消息ID的内容数据
     *
     * @param msgId    消息ID
     * @param filePath
     */
    public void completeDownloadVoiceMessage(String msgId, String filePath) {
        // If the stored message has no recording length, one is computed from the AMR file at
        // filePath. The message is then given the unread mark, and its serialized bytes replace
        // the stored content row. Any exception, including a missing content row, is printed and
        // the stored content stays as it was.
        if (msgId == null) {
            return;
        }
        Message message = getMessage(msgId);
        if (message == null) {
            return;
        }
        try {
            // 如果是amr格式没有时长（组件发的amr格式音频没有时长） 读取本地音频文件 算出时长
            if (message.getShortAttribute(MessageAttribute.ATTR_FILE_RECORD_LEN) == null) {
                int len = (int) GXAudioUtil.getAmrDuration(new File(filePath));
                message.setShortAttribute(MessageAttribute.ATTR_FILE_RECORD_LEN, len);
            }
            message.setIntAttribute(MessageAttribute.ATTR_FILE_RECORD_REED_MARK, GXAudioUtil.unRead());
            // The content is fetched again by msgId, and its bytes are overwritten with the
            // updated attributes. Without this the new length and mark would exist only on the
            // in-memory Message.
            GXImMessageContent messageContent = gxService.getEntityService().get(GXImMessageContent.class, msgId);
            messageContent.setContent(message.toByteArray(ImConnectionContextManager
                    .getImConnectionContext()));
            gxService.getEntityService().update(messageContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the serialized message from its content row. Returns null when the row is missing,
     * when it yields no Message, or when any exception occurs; exceptions are logged first.
     */
    public Message getMessage(String msgId) {
        Message message;

        try {
            GXImMessageContent messageContent = gxService.getEntityService().get(GXImMessageContent.class, msgId);
            if (messageContent == null) {
                return null;
            }
            message = messageContent.getMessage();
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
            return null;
        }

        if (message == null) {
            return null;
        } else {
            return message;
        }
    }

    /**
     * Deletes the content row first and then the properties row. The result reflects only the
     * properties delete: true when at least one properties row was removed. Any exception is
     * logged and gives false.
     */
    public boolean deleteMessage(String msgId) {
        try {
            gxService.getEntityService().delete(GXImMessageContent.class, msgId);
            return gxService.getEntityService().delete(GXImMessageProperties.class, msgId) > 0;
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
            return false;
        }
    }

    /**
     * The conversation is resolved from the stored properties with the overload that asks the
     * conversation service. Returns null when the row is missing or persistence fails.
     */
    public GXMessage getGXMessage(String messageId) {
        try {
            GXImMessageProperties message = gxService.getEntityService().get(
                    GXImMessageProperties.class, messageId);
            if (message != null) {
                return message.toGXMessage(getGXConversation(message));
            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects outgoing messages still marked Sending, except FILE messages, whose delivery
     * belongs to the upload job. The list comes from the content table through getMessage, so an
     * entry is null when its content row cannot be read. The returned list is unmodifiable, and an
     * error yields an empty one.
     */
    public List<Message> findSendingMessages() {
        try {
            List<GXImMessageProperties> list = gxService.getEntityService()
                    .query(GXImMessageProperties.class,
                            "STATUS = ? AND WAY = ?",
                            new String[]{GXMessageStatus.Sending.name(),
                                    GXMessageWay.Outgoing.name()}, null);

            List<Message> ret = new ArrayList<Message>();
            if (list != null && list.size() > 0) {
                Iterator<GXImMessageProperties> iterator = list.iterator();
                while (iterator.hasNext()) {
                    GXImMessageProperties mp = iterator.next();
                    // 文件消息由文件上传任务发送
                    if (MessageBusinessTypes.FILE == mp.getMsgBusinessType().intValue()) {
                        continue;
                    }
                    ret.add(getMessage(mp.getId()));
                }
            }
            return Collections.unmodifiableList(ret);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
            return Collections.unmodifiableList(new ArrayList<Message>());
        }
    }

    /**
     * Pages through one conversation's stored messages by conversation id and component id. A null
     * or empty order defaults to ascending MSG_TIME. Only PersistException is caught and turned
     * into an empty list; a null conversation throws.
     */
    public List<GXImMessageProperties> findMessageList(
            GXConversation conversation, int start, int limit, String orderBy) {
        try {
            if (GXStringUtils.isEmpty(orderBy)) {
                orderBy = "MSG_TIME asc ";
            }
            GXEntityService entityService = gxService.getEntityService();
            return entityService.query(GXImMessageProperties.class,
                    QueryWhereUtil.toWhereClause("OWN_ID", "OWN_CMP_ID"),
                    new Object[]{conversation.getId(),
                            conversation.getComponentId()}, orderBy, start,
                    limit);

        } catch (PersistException e) {
            e.printStackTrace();
        }
        return new ArrayList<GXImMessageProperties>();
    }

    /**
     * Paging is fixed to the first 100 rows, starting at 0. The same ascending-time default
     * applies when no order is given.
     */
    public List<GXImMessageProperties> findPhotoMessageList(GXConversation conversation, String orderBy) {
        try {
            if (GXStringUtils.isEmpty(orderBy)) {
                orderBy = "MSG_TIME asc ";
            }
            GXEntityService entityService = gxService.getEntityService();

            return entityService.query(GXImMessageProperties.class,
                    QueryWhereUtil.toWhereClause("OWN_ID", "OWN_CMP_ID", "MSG_BUSI_TYPE"),
                    new Object[]{conversation.getId(),
                            conversation.getComponentId(),
                            GXMessageContentType.IMAGE}, orderBy, 0, 100);

        } catch (PersistException e) {
            e.printStackTrace();
        }
        return new ArrayList<GXImMessageProperties>();
    }

    /**
     * Same paging as findMessageList, but rows whose BUSI_TYPE equals FLOW_INIT are left out.
     */
    public List<GXImMessageProperties> findMessageListByFlow(GXConversation conversation,
                                                             int start, int limit, String orderBy) {
        try {
            if (GXStringUtils.isEmpty(orderBy)) {
                orderBy = "MSG_TIME asc ";
            }
            return gxService.getEntityService().query(
                    GXImMessageProperties.class,
                    "OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ? ",
                    new Object[]{conversation.getId(),
                            conversation.getComponentId(),
                            Integer.valueOf(MessageBusinessTypes.FLOW_INIT)},
                    orderBy, start, limit);
        } catch (PersistException e) {
            e.printStackTrace();
        }

        return new ArrayList<GXImMessageProperties>();

    }

    /**
     * Returns -1 when either argument is null or the update fails. Otherwise returns the number of
     * rows whose FILE_PATH was set.
     */
    public long updateFileMessagePath(String msgId, String filePath) {
        if (msgId == null || filePath == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("FILE_PATH", filePath);
        try {
            GXEntityService entityService = gxService.getEntityService();
            return entityService.update(GXImMessageProperties.class, values,
                    QueryWhereUtil.toWhereClause("MSG_ID"),
                    new Object[]{msgId});
        } catch (PersistException e) {
            return -1;
        }
    }

    /**
     * Hands the message id to the download job's fireTransferFile; any state changes happen inside
     * that executor.
     */
    public void initFileSyncMsg(final String msgId) {
        DownloadFileJobExecutor downloadFileJobExecutor = (DownloadFileJobExecutor) gxService
                .getJobManager().getJobExecutor("DOWNLOAD_FILE_JOB");

        downloadFileJobExecutor.fireTransferFile(msgId);
    }

    /**
     * Uses the perpetual send job instead of SEND_MESSAGE_JOB and does not update the conversation
     * service. The onSendingMessage event is built with status Received and fires only when the
     * handler accepts the message. The send job is called either way.
     */
    public void sendMessagePerpetual(final Message message) {

        GXClient.getInstance().getGxService().getConnectionService().postIoTask(new Runnable() {
            @Override
            public void run() {
                if (processOutgoingMessageWithoutEvent(message)) {
                        messageListeners.fireListener(listener -> listener.onSendingMessage(msgToGxMsg(message, GXMessageStatus.Received)));
                }

                SendMessagePerpetualJobExecutor jobExecutor = (SendMessagePerpetualJobExecutor) gxService.getJobManager()
                        .getJobExecutor("SEND_MESSAGE_PERPETUAL_JOB");
                jobExecutor.sendMessage(message);
            }
        });
    }

    /**
     * Every outgoing path checks this result to decide whether events and conversation updates
     * happen.
     */
    private boolean processOutgoingMessageWithoutEvent(Message message) {
        if (handler == null) {
            handler = new MessageHandler();
        }
        return handler.handleOutgoingMessage(gxService, message);
    }

    /**
     * 开始接收文件 file : 只读
     *
     * @param message
     * @return
     */
    public String startReceiveReadyOnlyFile(Message message) {
        // Resumes the download keyed by the message id. After a successful start it returns the
        // local path stored in the download transfer row. Returns null for a null message, when
        // the download cannot be started, or on a persistence error.
        if (message == null) {
            return null;
        }
        if (continueReceiveFile(message.getId().toString())) {

            try {
                GXDownloadFileTransferProperties p = gxService.getEntityService().get(
                        GXDownloadFileTransferProperties.class,
                        message.getId().toString());
                return p.getFilePath();
            } catch (PersistException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 暂停接收文件
     */
    public void pauseReceiveFile(String msgId) {

        // Only cancels the running download job for this id; this method does not change the
        // stored transfer status.
        DownloadFileJobExecutor downloadFileJobExecutor = (DownloadFileJobExecutor) gxService
                .getJobManager().getJobExecutor("DOWNLOAD_FILE_JOB");
        downloadFileJobExecutor.cancelFileDownload(msgId);
    }

    /**
     * 开始接收或继续接收文件
     */
    public String startReceiveFile(String msgId) {
        // Returns null whenever there is nothing to download or a prerequisite is missing: the
        // message, its properties row or the prepared transfer properties.
        if (msgId == null) {
            return null;
        }
        Message message = getMessage(msgId);
        if (message == null) {
            return null;
        }

        GXImMessageProperties messageProperties = getMessageProperties(msgId);
        if (messageProperties == null) {
            return null;
        }

        GXDownloadFileTransferProperties properties = DownloadFileService.getInstance(gxService).prepareDownloadFile(message);
        if (properties == null) {
            return null;
        }

        // A transfer already marked Received is skipped only if the stored file passes validFile
        // against ATTR_FILE_SIZE. For example, if the file on disk is shorter than the recorded
        // size, it falls through and the download resumes.
        if (GXDownLoadFileStatus.Received == properties.getDownLoadFileStatus()) {
            // check file
            if (FileUtils.validFile(messageProperties.getFilePath(), message.getLongAttribute(MessageAttribute.ATTR_FILE_SIZE))) {
                return null;
            }
        }

        // Resumes using the id stored in the transfer properties. On success returns the path the
        // file is being written to.
        if (continueReceiveFile(properties.getId())) {
            return properties.getFilePath();
        } else {
            return null;
        }
    }

    /**
     * Starts or resumes a download. A fresh session id is used on every call. The target file is
     * created empty when missing, and the row is marked Receiving with that session id. The
     * request asks for data starting at the current file length. Returns true once the job is
     * queued, not when the file is complete. Any exception is logged and gives false.
     */
    public boolean continueReceiveFile(String msgId) {

        if (msgId == null) {
            return false;
        }

        String downloadSessionId = UUID.randomUUID().toString();

        try {
            GXDownloadFileTransferProperties properties = gxService.getEntityService().get(GXDownloadFileTransferProperties.class, msgId);

            if (properties == null) {
                return false;
            }

            File file = new File(properties.getFilePath());

            // A false return from createNewFile stops the resume; without an existing file there
            // is no offset to continue from.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return false;
                }
            }

            properties.setDownLoadFileStatus(GXDownLoadFileStatus.Receiving);
            properties.setDownloadSessionId(downloadSessionId);

            // Only a negative update result aborts, so a zero count still proceeds to start the
            // transfer.
            if (gxService.getEntityService().update(properties) < 0) {
                return false;
            }

            NegotiateDownloadFile negotiateDownloadFile = new NegotiateDownloadFile();
            negotiateDownloadFile.setDownloadTokenId(UUID.fromString(downloadSessionId));
            negotiateDownloadFile.setFileId(UUID.fromString(properties.getDownloadFileId()));
            // The offset is the length of the partial file; for example, 40000 bytes already on
            // disk asks the server to start at byte 40000, and a file just created starts at 0.
            negotiateDownloadFile.setStartOffset(new File(properties.getFilePath()).length());
            IncomingFile incomingFile = new IncomingFile(negotiateDownloadFile, properties.getFilePath());

            DownloadFileJobExecutor downloadFileJobExecutor = (DownloadFileJobExecutor) gxService.getJobManager().getJobExecutor("DOWNLOAD_FILE_JOB");
            downloadFileJobExecutor.receiveFile(incomingFile, msgId);
            return true;
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
            return false;
        }
    }

    public GXImMessageProperties getMessageProperties(String messageId) {
        // Returns null for a null id, a missing row or a persistence error.
        if (messageId == null) {
            return null;
        }
        try {
            return gxService.getEntityService().get(GXImMessageProperties.class, messageId);
        } catch (PersistException e) {
            return null;
        }

    }

    /**
     * Converts a GXMessage into a protocol packet. The message type comes from the conversation
     * type's integer field and the business type from the content type's. The recipient peer is
     * the conversation id plus component id, and the current org id is attached. FILE messages
     * read name, size and mime type from the file at the given path and add type-specific
     * attributes. LOCATION messages copy coordinates, address and map snapshot. Sizes are written
     * back onto the GXMessage content objects.
     */
    private Message gxMsgToMessage(GXMessage gxMessage) {

        Message msg = new Message();
        msg.setMessageBody(gxMessage.getText());
        msg.setMessageType(GXStringUtils.getEnumFieldIntegerValue(gxMessage
                .getConversation().getType()));
        msg.setBusinessType(GXStringUtils.getEnumFieldIntegerValue(gxMessage
                .getMessageContentType()));

        msg.setFrom(new PeerId(gxMessage.getSenderId()));
        msg.setTo(new PeerId(gxMessage.getConversation().getId(), gxMessage
                .getConversation().getComponentId()));

        msg.setArrivedTime(gxMessage.getMsgTime().getTime());
        msg.setSender(gxMessage.getSenderId());
        msg.setStringAttribute(MessageAttribute.ATTR_ORG_ID, gxService.getUserService().getUserInfo()
                .getCurOrgId());

        // For FILE messages the file path must be set, because the name, size and mime type are
        // read from that file on disk.
        if (msg.getBusinessType() == MessageBusinessTypes.FILE) {
            File file = new File(gxMessage.getFilePath());
            msg.setStringAttribute(MessageAttribute.ATTR_FILE_NAME, file.getName());
            msg.setLongAttribute(MessageAttribute.ATTR_FILE_SIZE, file.length());
            msg.setStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE,
                    FileUtils.getMimeType(file));


            if (GXMessageContentType.IMAGE == gxMessage.getMessageContentType()) {
                // The compressed bytes become the image snapshot attribute, and the photo
                // content's size is taken from the file.
                byte[] bytes = BitmapUtil.compressFileToByte(file.getAbsolutePath(),
                        36, true);

                msg.setByteArrayAttribute(Message.ATTR_FILE_IMG_SNAPSHOT,
                        bytes);
                gxMessage.getPhotoMessageContent().setFileSize(file.length());
            } else if (GXMessageContentType.AUDIO == gxMessage.getMessageContentType()) {
                // This overwrites the mime type set above with the audio/exsyschat marker.
                // setGXMessageContentType recognises audio only by that prefix, so a plain audio
                // mime such as audio/amr would come back as FILE.
                msg.setStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE,
                        "audio/exsyschat");
                msg.setShortAttribute(MessageAttribute.ATTR_FILE_RECORD_LEN, gxMessage.getAudioMessageContent().getAudioLength());
                msg.setIntAttribute(MessageAttribute.ATTR_FILE_RECORD_REED_MARK,
                        GXAudioUtil.read());

                gxMessage.getAudioMessageContent().setFileSize(file.length());
            } else if (GXMessageContentType.FILE == gxMessage.getMessageContentType()) {
                gxMessage.getFileMessageContent().setFileSize(file.length());
                gxMessage.getFileMessageContent().setFileName(file.getName());
            } else if (GXMessageContentType.VIDEO == gxMessage.getMessageContentType()) {
                // Video uses the same marker approach: video/exsyschat is what maps the message
                // back to VIDEO.
                msg.setStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE,
                        "video/exsyschat");

                // The snapshot, duration and size are set only when the content is a VideoMessage;
                // otherwise the message carries just the marker and the common file attributes.
                if (gxMessage.getContent() instanceof VideoMessage) {
                    VideoMessage videoMessage = (VideoMessage) gxMessage.getContent();

                    msg.setByteArrayAttribute(Message.ATTR_FILE_IMG_SNAPSHOT,
                            videoMessage.getImgSnapshot());

                    msg.setShortAttribute(MessageAttribute.ATTR_FILE_RECORD_LEN,
                            videoMessage.getDuration());

                    videoMessage.setFileSize(file.length());
                }
            }
            // The file id attribute reuses the message's own id, so the attachment and the message
            // share one identifier.
            msg.setStringAttribute(MessageAttribute.ATTR_FILE_ID, msg.getId().toString());
        } else if (msg.getBusinessType() == MessageBusinessTypes.LOCATION) {
            msg.setIntAttribute(MessageAttribute.ATTR_LOCATION_LAT, gxMessage.getLocationMessageContent().getLatitude());
            msg.setIntAttribute(MessageAttribute.ATTR_LOCATION_LON, gxMessage.getLocationMessageContent().getLongitude());
            msg.setStringAttribute(MessageAttribute.ATTR_LOCATION_ADDRESS, gxMessage.getLocationMessageContent()
                    .getAddress());
            msg.setStringAttribute(MessageAttribute.ATTR_LOCATION_ADDRESS_ROAD, gxMessage.getLocationMessageContent()
                    .getAddressRoad());
            msg.setByteArrayAttribute(37, gxMessage
                    .getLocationMessageContent().getMapSnapshot());
        }
        return msg;
    }

    /**
     * Maps the business type to a content type, starting from CUSTOM. Any business type not listed
     * stays CUSTOM. FILE messages are split by mime prefix: image/png becomes IMAGE,
     * audio/exsyschat becomes AUDIO, video/exsyschat becomes VIDEO, and anything else, such as
     * application/pdf, becomes FILE. A FILE message must carry a mime attribute, since startsWith
     * on a null would throw.
     */
    private void setGXMessageContentType(GXMessage gxMessage, Message message) {
        GXMessageContentType type = GXMessageContentType.CUSTOM;
        int busType = message.getBusinessType();

        if (busType == MessageBusinessTypes.TEXT) {
            type = GXMessageContentType.TEXT;
        }

        if (busType == MessageBusinessTypes.FILE) {
            String mimeType = message
                    .getStringAttribute(MessageAttribute.ATTR_FILE_MIME_TYPE);
            if (mimeType.startsWith("image/")) {
                type = GXMessageContentType.IMAGE;
            } else if (mimeType.startsWith("audio/exsyschat")) {
                type = GXMessageContentType.AUDIO;
            } else if (mimeType.startsWith("video/exsyschat")) {
                type = GXMessageContentType.VIDEO;
            } else {
                type = GXMessageContentType.FILE;
            }
        }

        if (busType == MessageBusinessTypes.SHARE) {
            type = GXMessageContentType.SHARE;
        }

        if (busType == MessageBusinessTypes.LOCATION) {
            type = GXMessageContentType.LOCATION;
        }

        if (busType == MessageBusinessTypes.FLOW_INIT) {
            type = GXMessageContentType.WORK_FLOW_INIT;
        }

        if (busType == MessageBusinessTypes.TEXT_PROMPT) {
            type = GXMessageContentType.TIP;
        }

        if (busType == MessageBusinessTypes.FLOW_MSG) {
            type = GXMessageContentType.WORK_FLOW_MSG;
        }

        if (busType == MessageBusinessTypes.FILE_SYNC) {
            type = GXMessageContentType.FILE_SYNC;
        }

        if (busType == MessageBusinessTypes.FLOW_ADD_PARTICIPANT) {
            type = GXMessageContentType.WORK_FLOW_ADD_PARTICIPANT;
        }

        if (busType == MessageBusinessTypes.CUSTOM) {
            type = GXMessageContentType.CUSTOM;
        }

        gxMessage.setMessageContentType(type);
    }

    /**
     * Builds a transient conversation from a Message. The id is the peer's (the sender of an
     * incoming message, the recipient of one's own) and the component id comes from the sender.
     */
    private GXConversation getGXConversation(Message msg, GXMessageStatus status) {
        GXConversation conversation = new GXConversation();

        conversation.setId(msg.isFromMe(gxService.getUserService().getUserInfo().getUserId())
                ? msg.getTo().getId() : msg.getFrom().getId());
        conversation.setComponentId(msg.getFrom().getComponentId());

        conversation.setContent(msg.getMessageBody());

        // Statuses other than these five leave the conversation status unset.
        if (GXMessageStatus.Received == status) {
            conversation.setConversationStatus(GXConversationStatus.Received);
        } else if (GXMessageStatus.Sending == status) {
            conversation.setConversationStatus(GXConversationStatus.Sending);
        } else if (GXMessageStatus.SendFailed == status) {
            conversation.setConversationStatus(GXConversationStatus.SendFailed);
        } else if (GXMessageStatus.SentToClient == status) {
            conversation
                    .setConversationStatus(GXConversationStatus.SentToClient);
        } else if (GXMessageStatus.SentToServer == status) {
            conversation.setConversationStatus(GXConversationStatus.SentToServer);
        }
        conversation.setLastTime(new Date(msg.getArrivedTime()));

        // Single chats take the sender-name attribute as their title. Group chats are split by the
        // sender's component id prefix: groupchat. reads the name from the group service, and
        // flow-comp builds a workflow title. A group message with another component prefix keeps
        // no type or title, and so does any other message type.
        switch (msg.getMessageType()) {
            case Message.MSG_TYPE_CHAT:

                conversation.setType(GXConversationType.SingleChat);
                conversation.setTitle(msg.getStringAttribute(ATTR_SENDER_NAME));

                break;
            case Message.MSG_TYPE_GROUP_CHAT:
                if (msg.getFrom().getComponentId()
                        .startsWith("groupchat.")) {
                    conversation.setType(GXConversationType.GroupChat);
                    conversation.setTitle(gxService.getGroupService()
                            .getGroupName(conversation.getId()));
                } else if (msg.getFrom().getComponentId()
                        .startsWith("flow-comp")) {
                    conversation.setType(GXConversationType.WorkflowChat);
                    // 如果数据库中存在subject 取数据库
                    conversation.setTitle(getChatTitle(msg,
                            new GXRecentChatId(
                                    GXConversationType.WorkflowChat, msg
                                    .getFrom().getComponentId(), conversation
                                    .getId())));
                }

                break;
            default:
                break;
        }
        return conversation;
    }

    /**
     * Starts from SingleChat and changes the type only for group-chat rows whose owner component
     * id has a known prefix. Unknown group components therefore resolve as SingleChat. The
     * conversation itself comes from the conversation service, using the row's from id and owner
     * component id.
     */
    private GXConversation getGXConversation(GXImMessageProperties msg) {
        GXConversationType conversationType = GXConversationType.SingleChat;

        switch (msg.getMsgType()) {
            case Message.MSG_TYPE_CHAT:
                conversationType = GXConversationType.SingleChat;
                break;
            case Message.MSG_TYPE_GROUP_CHAT:
                if (msg.getOwnComponentId().startsWith("groupchat.")) {
                    conversationType = GXConversationType.GroupChat;
                } else if (msg.getOwnComponentId().startsWith("flow-comp")) {
                    conversationType = GXConversationType.WorkflowChat;
                }

                break;
        }

        return gxService.getConversationService().getGXConversation(conversationType, msg.getFromId(), msg.getOwnComponentId());

    }

    /**
     * A FLOW_INIT message supplies its own title through the process-init attribute. Otherwise, or
     * when that attribute is empty, the subject of the stored recent-chat entry is used, and an
     * entry without a subject yields an empty string. Persistence errors are logged and the
     * subject found so far is returned.
     */
    private String getChatTitle(Message message, GXRecentChatId id) {
        String subject = "";
        try {
            if (MessageBusinessTypes.FLOW_INIT == message
                    .getBusinessType()) {
                subject = message
                        .getStringAttribute(MessageAttribute.ATTR_PROCESS_INIT_TITLE);
            }

            if (GXStringUtils.isEmpty(subject)) {
                GXRecentChatEntity en = gxService.getEntityService().get(GXRecentChatEntity.class, id);
                if (en != null) {
                    return GXStringUtils.isEmpty(en.getSubject()) ? "" : en
                            .getSubject();
                }
            }
        } catch (PersistException e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
        return subject;
    }

    /**
     * 继续传送消息附件.
     *
     * @param msgId
     * @return
     */
    public boolean continueSendFileMessage(String msgId) {
        // Resumes an interrupted upload from the stored outgoing transfer row. Returns false when
        // the message, that row or the local file is missing. The row is marked SENDING before the
        // request is built, so it stays SENDING even if a later step throws. The final result is
        // whatever sendFile reports, and any exception gives false.
        if (msgId == null) {
            return false;
        }

        Message message = getMessage(msgId);

        if (message == null) {
            return false;
        }

        try {
            GXOutgoingFileTransferProperties properties = gxService.getEntityService().get(GXOutgoingFileTransferProperties.class, message
                    .getId().toString());

            if (properties == null) {
                return false;
            }

            File file = new File(properties.getFilePath());

            if (!file.exists()) {
                return false;
            }

            UploadFileService.getInstance(gxService).updateOutgoingFileTransferProperties(message
                    .getId().toString(), GXUploadFileStatus.SENDING);

            NegotiateUploadFile negotiateUploadFile = new NegotiateUploadFile();
            negotiateUploadFile.setFileId(UUID.fromString(properties
                    .getOutgoingFileId()));
            negotiateUploadFile.setFileName(properties.getFileName());
            negotiateUploadFile.setFileSize(properties.getFileSize());
            negotiateUploadFile.setMimeType(properties.getMimeType());
            // Unlike the first send in sendMessage, the resumed request uses relay transfer. It
            // also takes biz type, instance id and plugin id from the stored row rather than from
            // a GXMessage.
            negotiateUploadFile.setRelayTransfer(true);
            SendMessageDealType messageFileTransferType = new SendMessageDealType();
            messageFileTransferType.setMessage(message);
            negotiateUploadFile.setFileSuccessDealType(messageFileTransferType);
            negotiateUploadFile.setOrgId(properties.getOrgId());
            negotiateUploadFile.setFlowType(properties.getFlowType());
            negotiateUploadFile.setBizType(properties.getBizType());
            negotiateUploadFile.setToImInstanceId(properties.getInstanceId());
            negotiateUploadFile.setPluginId(properties.getPluginId());
            negotiateUploadFile.setTransType(properties.getTransType());
            negotiateUploadFile.setFileServerType(properties.getFileServiceType());
            negotiateUploadFile.setUserId(gxService.getUserService().getUserInfo().getUserId());
            // need to set hash value
            try {
                // Hashing follows the same 262144-byte rule as sendMessage: small files reuse the
                // whole hash as the slice hash. An IOException is printed and the upload proceeds.
                negotiateUploadFile.setHash(GXHashUtil.getHash(file));

                if (file.length() <= 262144L) {
                    negotiateUploadFile.setSliceHash(negotiateUploadFile
                            .getHash());
                } else {
                    negotiateUploadFile.setSliceHash(GXHashUtil.getHash(file,
                            262144L));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }


            UploadFile uploadFile = new UploadFile(negotiateUploadFile, properties.getFilePath());

            OutgoingMsgFileJobExecutor outgoingFileJobExecutor = (OutgoingMsgFileJobExecutor) gxService.getJobManager().getJobExecutor("OUTGOING_FILE_JOB");

            return outgoingFileJobExecutor.sendFile(uploadFile, message.getId().toString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 暂停发送文件消息附件.
     *
     * @param msgId
     */
    public void pauseSendFile(String msgId) {

        // Delegates to the upload job's pauseSendFile; stored status changes, if any, happen in
        // that executor.
        OutgoingMsgFileJobExecutor outgoingFileJobExecutor = (OutgoingMsgFileJobExecutor) gxService.getJobManager().getJobExecutor("OUTGOING_FILE_JOB");

        outgoingFileJobExecutor.pauseSendFile(msgId);
    }
}
