/*
 * Abstract handler that shows a received message in a left-hand bubble with an optional sender
 * name and icon. The constructor inflates ct_dofunction_item_left and looks up its views.
 * bindMessage asks the subclass whether to show the sender and, if so, for the name and icon. It
 * then renders WORK_FLOW_MSG content as HTML or other content as plain text, sets the time and
 * rebuilds the click handlers.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.FlowMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public abstract class AbstractCompDoFunctionReceivedMessageViewHandler extends AbstractMessageViewHandler {
	private View convertView;

	private TextView messageSender;
	private TextView messageBody;
	private TextView messageTime;

	private RelativeLayout messageClickLayout;
	private ImageView messageSenderIcon;

	public AbstractCompDoFunctionReceivedMessageViewHandler(ChatMessageAdapter adapter) {
		super();
		this.convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.ct_dofunction_item_left, null);
		
		this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		this.messageSender = (TextView) convertView.findViewById(R.id.chat_item_txt_left_name);
		this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_left_msgcount);
		this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_left_time);
		this.messageSenderIcon = (ImageView) convertView.findViewById(R.id.chat_item_txt_left_icon);
		this.messageClickLayout = (RelativeLayout) convertView
				.findViewById(R.id.chat_item_txt_left_clicklayout);

	}

	@Override
	public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		// When the sender is hidden, both views are set to GONE so they take no space, and
		// getSenderName and getSenderIcon are not called.
		if (isShowSender()){
			this.messageSender.setVisibility(ViewGroup.VISIBLE);
			this.messageSenderIcon.setVisibility(ViewGroup.VISIBLE);
			this.messageSenderIcon.setOnClickListener(new IconClickImp(message));
			String senderName = getSenderName(message, position, adapter);
			// A null name is shown as empty text.
			this.messageSender.setText(senderName != null ? senderName : "");
			// The subclass loads the icon straight into the given ImageView. Nothing is returned.
			getSenderIcon(message, position, adapter, this.messageSenderIcon);
		}
		else {
			this.messageSender.setVisibility(ViewGroup.GONE);
			this.messageSenderIcon.setVisibility(ViewGroup.GONE);
		}

		// For WORK_FLOW_MSG the content is cast to FlowMessage without a check, so that content
		// type must carry a FlowMessage. Other types show getText as plain text.
		if(message.getMessageContentType() ==GXMessageContentType.WORK_FLOW_MSG){
			String msg =((FlowMessage)message.getContent()).getMobileContent();
			Spanned sp = Html.fromHtml(MessageUtil.toHtml(msg));
			messageBody.setText(sp);
		}
		else{
			this.messageBody.setText(message.getText());
		}

		this.messageTime.setVisibility(View.VISIBLE);
		this.messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		// New listeners are created on every bind so they capture the current message.
		messageClickLayout.setOnClickListener(new TxtMsgItemClickImp(message));
		messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(message));

	}

	@Override
	public View getView() {
		return convertView;
	}

	public abstract boolean isShowSender();

	public abstract String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter);

	public abstract void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView senderIconView);

}
