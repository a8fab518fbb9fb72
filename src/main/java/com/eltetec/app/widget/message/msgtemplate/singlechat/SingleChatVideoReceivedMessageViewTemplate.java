/*
 * Matches incoming video messages and builds their row handler on the shared received-video
 * handling. The handler reports no sender display, name or icon, and returns null for the extra
 * index. Each message-event and upload-transfer callback is overridden with an empty body, so
 * those events cause no work in this handler. accept() tests only content type VIDEO and way
 * Incoming.
 */
package com.eltetec.app.widget.message.msgtemplate.singlechat;

import android.widget.ImageView;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractVideoReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.util.List;

/**
 * 聊天窗口：收到的视频消息
 */
public class SingleChatVideoReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
        // A new anonymous handler is made per call and tied to the adapter given.
        return new AbstractVideoReceivedMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                // False for every message, so the sender is not asked to be shown.
                return false;
            }
            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                // Null, so no sender name is given.
                return null;
            }
            // Empty body: the icon view is not touched.
            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView ivIcon) {

            }

            // Empty override: a newly received message does nothing here.
            @Override
            public void onReceiveMessage(GXMessage message) {

            }
            // Synchronized messages are ignored too.
            @Override
            public void onReceiveSynchronizeMessage(GXMessage message) {

            }
            // Server receipts, sending, send failure and client receipts below are all empty, so
            // none of them updates anything.
            @Override
            public void onReceiveServerReceipt(GXMessage message) {

            }
            @Override
            public void onSendingMessage(GXMessage message) {

            }
            @Override
            public void onSendFailed(GXMessage message) {

            }
            @Override
            public void onReceiveClientReceipt(GXMessage message) {

            }
            // The offline list is not read, whether empty or not.
            @Override
            public void onReceivedOfflineMessages(List<GXMessage> offlineMessage) {

            }
            // Upload callbacks for outgoing attachments have no effect on this received-video
            // handler. Completion, failure and cancel all do nothing.
            @Override
            public void transferUploadComplete(GXUploadAttachment outgoingFile) {

            }
            @Override
            public void transferUploadFailed(GXUploadAttachment outgoingFile) {

            }
            @Override
            public void transferUploadCanceled(GXUploadAttachment outgoingFile) {

            }
            // The totalBytes and totalSendBytes progress values are not used.
            @Override
            public void transferUploadDataSending(GXUploadAttachment outgoingFile, long totalBytes, long totalSendBytes) {

            }

            @Override
            public String appendExtraIndex() {
                // Returns null, so no extra index text is supplied.
                return null;
            }
        };
    }

    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // Both must hold: VIDEO content and Incoming way. An outgoing video gives false.
        return  message.getMessageContentType() == GXMessageContentType.VIDEO
                && GXMessageWay.Incoming == message.getWay();
    }

}
