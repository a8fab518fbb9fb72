/*
 * Decides which chat messages are incoming files and builds the row handler for them. accept()
 * checks whether a message belongs to this template. newMessageViewHandler() returns a handler
 * that keeps the shared received-file behaviour but switches off the sender's display, name and
 * icon.
 */
package com.eltetec.app.widget.message.msgtemplate.singlechat;

import android.widget.ImageView;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractFileReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

/**
 * 聊天窗口：收到的文件消息
 */
public class SingleChatFileReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
        // The anonymous subclass passes the adapter on to the base received-file handler and
        // overrides only the three sender hooks.
        return new AbstractFileReceivedMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                // Returns false for every message, so this handler never asks for the sender to be
                // shown.
                return false;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                // No sender name is supplied: null is returned whatever the message or position.
                return null;
            }

            // Empty body, so the given ImageView is not changed by this handler.
            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView ivIcon) {

            }
        };
    }

    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // True only when both hold: content type FILE and way Incoming. An outgoing file, or an
        // incoming message of another type, gives false. The conversation type is not checked.
        return  message.getMessageContentType() == GXMessageContentType.FILE
                && GXMessageWay.Incoming == message.getWay();
    }

}
