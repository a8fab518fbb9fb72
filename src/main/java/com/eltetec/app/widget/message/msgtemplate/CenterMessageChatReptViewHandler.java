/*
 * Shows a centred notice row that joins the message text and its time. The constructor inflates
 * the extend_task_close layout once and keeps the body and date views. Each bindMessage first runs
 * the base binding, then writes the joined text into the body view. getView returns the same
 * inflated view every time.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;
import android.widget.TextView;

import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractMessageViewHandler;

public class CenterMessageChatReptViewHandler extends AbstractMessageViewHandler {
	private ChatMessageAdapter adapter;
	private TextView messageBody;
	private View convertView;
	
	public CenterMessageChatReptViewHandler(ChatMessageAdapter adapter){
		this.adapter = adapter;
		// The layout is inflated with a null root, so the layout_ attributes on its root element
		// are not applied until a parent adds the view.
		convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.extend_task_close, null);
		
		// This assigns dateTimeView, a field inherited from AbstractMessageViewHandler, so the
		// base class binding can reach the date view.
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageBody = (TextView) convertView.findViewById(R.id.extend_task_close);
		
	}

    protected String getMessageBody(GXMessage message, int position, ChatMessageAdapter adapter) {
		StringBuffer body=new StringBuffer();
		
		// No separator is added, so text "Task closed" sent at 14:05 becomes "Task closed14:05".
		body.append( message.getText());
		body.append(DateUtil.dateToString(message.getMsgTime(),
				"HH:mm"));
		return body.toString();
	}
	
	@Override
	public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter) {
		// The base binding runs first, and only then is the body text overwritten.
		super.bindMessage(message, position, adapter);
		messageBody.setText(getMessageBody(message,position,adapter));
	}

	@Override
	public View getView() {
		return convertView;
	}

}
