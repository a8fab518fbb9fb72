/*
 * Contract for an object that owns one chat-row view. It binds or rebinds a message to that view
 * and releases its resources when destroy is called.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;

import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public interface MessageViewHandler {
	public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter);
	public void rebindMessage(GXMessage message , int position, ChatMessageAdapter adapter);
	public View getView();
	public void destroy();
}
