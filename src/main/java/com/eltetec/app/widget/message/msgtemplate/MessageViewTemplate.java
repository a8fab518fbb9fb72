/*
 * Contract for a row kind: it decides whether it takes a message and creates handlers for the
 * messages it takes.
 */
package com.eltetec.app.widget.message.msgtemplate;

import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public interface MessageViewTemplate {
	public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter);
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter listener);
}
