/*
 * Pairs a handler for unrecognised messages with an accept check that returns false for every
 * message, so this template never claims a message through accept.
 */
package com.eltetec.app.widget.message.msgtemplate;

import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public class UnknownMessageViewTemplate implements MessageViewTemplate {

    @Override
    public boolean accept(GXMessage msg, int position, ChatMessageAdapter adapter) {
        return false;
    }

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new UnknownMessageChatReptViewHandler(adapter);
    }
}
