/*
 * Matches incoming text messages and builds their row handler from the shared received-text
 * handling. The handler turns off sender display and supplies neither a sender name nor an icon.
 * Only way and content type decide the match.
 */
package com.eltetec.app.widget.message.msgtemplate.singlechat;

import android.widget.ImageView;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractTextReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

/**
 * 聊天窗口：收到的文本消息
 */
public class SingleChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
        // Every call returns a fresh anonymous handler bound to the given adapter, overriding only
        // the sender hooks.
        return new AbstractTextReceivedMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                // False for every message, so the sender is not asked to be shown.
                return false;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                // Null: no sender name for any position.
                return null;
            }

            // Empty body, so the ImageView is left unchanged.
            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView ivIcon) {

            }
        };
    }

    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // Way is checked before content type. An incoming TEXT message matches whatever its
        // conversation type, as no conversation test is made here.
        return  GXMessageWay.Incoming == message.getWay()
                && message.getMessageContentType() == GXMessageContentType.TEXT;
    }

}
