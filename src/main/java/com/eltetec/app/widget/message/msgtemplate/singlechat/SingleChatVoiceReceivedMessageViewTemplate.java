/*
 * Matches incoming voice messages and builds their row handler from the shared received-voice
 * handling. The handler turns off sender display, gives no sender name or icon, and supplies null
 * for the extra index. Only content type AUDIO and way Incoming decide the match.
 */
package com.eltetec.app.widget.message.msgtemplate.singlechat;

import android.widget.ImageView;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractVoiceReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

/**
 * 聊天窗口：收到的语音消息
 */
public class SingleChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
        // Only the sender hooks and appendExtraIndex are overridden; other callbacks come from the
        // base voice handler.
        return new AbstractVoiceReceivedMessageViewHandler(adapter) {
            @Override
            public boolean isShowSender() {
                // False for every message, so the sender is not asked to be shown.
                return false;
            }
            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                // Null for every message and position.
                return null;
            }
            // Empty body, so the ImageView stays as it is.
            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView ivIcon) {

            }

            @Override
            public String appendExtraIndex() {
                // Null, so no extra index text is given for voice rows.
                return null;
            }
        };
    }

    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // Content type is checked first. An incoming AUDIO message matches whatever its
        // conversation type.
        return  message.getMessageContentType() == GXMessageContentType.AUDIO
                && GXMessageWay.Incoming == message.getWay();
    }

}
