/*
 * Selects outgoing AUDIO messages and hands them to an anonymous subclass of
 * AbstractSentVoiceMessageViewTemplate. That subclass inherits the layout and behaviour unchanged
 * and overrides only appendExtraIndex.
 */
package com.eltetec.app.widget.message.msgtemplate;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractSentVoiceMessageViewTemplate;
import com.eltetec.base.message.GXMessageWay;

public class SentVoiceMessageViewTemplate implements MessageViewTemplate {

    @Override
    public boolean accept(GXMessage msg, int position, ChatMessageAdapter adapter) {
        return msg.getMessageContentType() == GXMessageContentType.AUDIO
                && GXMessageWay.Outgoing == msg.getWay();
    }

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractSentVoiceMessageViewTemplate(adapter) {
            @Override
            public String appendExtraIndex() {
                // Returns null, so this handler supplies no extra index to its base class.
                return null;
            }

        };
    }
}
