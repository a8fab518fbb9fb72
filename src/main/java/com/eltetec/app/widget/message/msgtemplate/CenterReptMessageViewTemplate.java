/*
 * Claims TIP and WORK_FLOW_ADD_PARTICIPANT messages and creates a CenterMessageChatReptViewHandler
 * for each of them. As a result, these rows show text plus time with no sender name.
 */
package com.eltetec.app.widget.message.msgtemplate;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public class CenterReptMessageViewTemplate implements MessageViewTemplate {
	
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		// Each call inflates a new view, so callers decide how handlers are reused.
		return new CenterMessageChatReptViewHandler(adapter);
	}

	@Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // Only the content type decides the match. Position and adapter are ignored, as is the
        // direction of the message.
        return message.getMessageContentType() == GXMessageContentType.TIP
                || message.getMessageContentType() == GXMessageContentType.WORK_FLOW_ADD_PARTICIPANT;
    }

}
