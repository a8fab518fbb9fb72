/*
 * Matches incoming share messages in single-chat conversations and builds their row handler from
 * the shared link handling. The sender's display, name and icon are switched off. Besides way and
 * content type, accept() also tests the conversation type.
 */
package com.eltetec.app.widget.message.msgtemplate.singlechat;

import android.widget.ImageView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractLinkMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

/**
 * 聊天窗口：收到的链接消息
 */
public class SingleChatLinkMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
        // Only the sender hooks are overridden; all other behaviour comes from the base link
        // handler built with this adapter.
        return new AbstractLinkMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                // False for every message, so the sender is not asked to be shown.
                return false;
            }
            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                // Null for every message: no sender name is supplied.
                return null;
            }
            // Empty body, so the ImageView is not touched.
            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView ivIcon) {

            }
        };
    }

    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // Way is tested first, and && stops at the first false, so the conversation is read only
        // for incoming messages. For example, an incoming SHARE in a conversation of any type
        // other than SingleChat fails at the second test.
        return  GXMessageWay.Incoming == message.getWay()
                && message.getConversation().getType() == GXConversationType.SingleChat
                && message.getMessageContentType() == GXMessageContentType.SHARE;
    }

}
