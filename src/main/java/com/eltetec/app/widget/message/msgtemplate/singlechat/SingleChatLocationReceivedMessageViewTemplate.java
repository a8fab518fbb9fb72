/*
 * Matches incoming location messages in single-chat conversations and builds their row handler
 * from the shared received-location handling. The handler reports no sender display, no sender
 * name and no sender icon. accept() checks way, conversation type and content type in that order.
 */
package com.eltetec.app.widget.message.msgtemplate.singlechat;

import android.widget.ImageView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractLocationReceivedMessageHandler;
import com.eltetec.base.message.GXMessageWay;

/**
 * 聊天窗口：收到的位置消息
 */
public class SingleChatLocationReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
        // The anonymous subclass takes the adapter through the base constructor and changes only
        // the sender hooks.
        return new AbstractLocationReceivedMessageHandler(adapter) {
            @Override
            public boolean isShowSender() {
                // False for every message, so the sender is not asked to be shown.
                return false;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                // Null whatever the message or position.
                return null;
            }

            // Empty body: the icon view keeps whatever it already shows.
            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView ivIcon) {

            }
        };
    }

    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // For example, an incoming LOCATION message in a SingleChat conversation gives true. An
        // outgoing one gives false without reading the conversation, since && short-circuits.
        return  GXMessageWay.Incoming == message.getWay()
                && message.getConversation().getType() == GXConversationType.SingleChat
                && message.getMessageContentType() == GXMessageContentType.LOCATION;
    }

}
