/*
 * Shows a message of an unrecognised type as one line of text in the extend_task_close layout: a
 * fixed label, then the message text, then its send time. The adapter and date view are inherited
 * fields that are filled here.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;
import android.widget.TextView;

import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractMessageViewHandler;

public class UnknownMessageChatReptViewHandler extends AbstractMessageViewHandler
{

	private View convertView;
	private TextView messageBody;


	public UnknownMessageChatReptViewHandler(ChatMessageAdapter adapter)
	{
		this.adapter = adapter;
		this.convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.extend_task_close, null);
		this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		this.messageBody = (TextView) convertView.findViewById(R.id.extend_task_close);
	}

	@Override
	public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter)
	{
		super.bindMessage(message, position, adapter);
		// The label is set first and the text and time are appended, giving the label + "hello" +
		// " 14:05". The leading space in the pattern separates the time from the text.
		String body="未知消息类型，内容为：";
		messageBody.setText(body);
		messageBody.append(message.getText());
		messageBody.append(DateUtil.dateToString(message.getMsgTime()," HH:mm"));
	}

	@Override
	public View getView()
	{
		return this.convertView;
	}

}
