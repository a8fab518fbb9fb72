/*
 * Displays one received text message as a chat row. The constructor inflates the left-side text
 * layout. bindMessage shows or hides the sender name and avatar based on isShowSender, turns the
 * body into a SpannableString through FaceConversionUtil, and sets the time plus tap and
 * long-press handlers. Subclasses decide whether a sender is shown, what name it has, and how its
 * avatar is loaded.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.Color;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.face.FaceConversionUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public abstract class AbstractTextReceivedMessageViewHandler extends AbstractMessageViewHandler {

	/**
	 * Inflated once with no parent and returned by getView for every message this handler binds.
	 */
	private View convertView;
	
	// 消息发送人
	private TextView messageSender;
	
	// 消息内容
	private TextView messageBody;
	
	// 消息发送时间
	private TextView messageTime;
	
	// 消息发送人头像
	private ImageView messageSenderIcon;

	private RelativeLayout messageClickLayout;
	
	public AbstractTextReceivedMessageViewHandler(ChatMessageAdapter adapter) {
		super();

		convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_left, null);

		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageSender=(TextView) convertView.findViewById(R.id.chat_item_txt_left_name);
		messageBody=(TextView) convertView.findViewById(R.id.chat_item_txt_left_msgcount);
		messageTime =(TextView) convertView.findViewById(R.id.chat_item_txt_left_time);
		messageSenderIcon = (ImageView) convertView.findViewById(R.id.chat_item_txt_left_icon);
		messageClickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_txt_left_clicklayout);
	}

	/**
	 * Appends three full-width spaces to the text, so "hi" becomes "hi" followed by three U+3000
	 * characters; it is public and non-final, so subclasses may override it.
	 */
	public String getBody(String msg){
		return msg+"　　　";
	}
	
	@Override
	public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);

		// When hidden, both the name and the avatar are set to GONE and no avatar click listener
		// is attached.
		if(isShowSender()){
			messageSender.setVisibility(View.VISIBLE);
			messageSenderIcon.setVisibility(View.VISIBLE);
			messageSenderIcon.setOnClickListener(new IconClickImp(message));
			String senderName=this.getSenderName(message, position, adapter);
			// A null name is shown as empty text.
			messageSender.setText(senderName == null ? "" : senderName);
			
			// The subclass loads the avatar straight into the given ImageView instead of returning
			// an image.
			this.getSenderIcon(message, position, adapter,messageSenderIcon);
		}else{
			messageSender.setVisibility(View.GONE);
			messageSenderIcon.setVisibility(View.GONE);
		}
		
		// 设置text
		messageBody.setTextColor(Color.BLACK);
		messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageBody.setCompoundDrawables(null, null, null, null);
        // The expression string is built from getBody's output, so any override of getBody also
        // changes what gets converted.
        SpannableString spannableString = FaceConversionUtil.getInstace(adapter.getActivity())
                .getExpressionString(adapter.getActivity(), this.getBody(message.getText()),27);
		messageBody.setText(spannableString);
		messageTime.setVisibility(View.VISIBLE);
		messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		// Tap and long-press handlers each capture this message, so they act on the message from
		// the latest bind.
		messageClickLayout.setOnClickListener(new TxtMsgItemClickImp(message));
		messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(message));
	}
	
	@Override
	public View getView() {
		return this.convertView;
	}
	
	/**
	 * Controls whether sender name and avatar are displayed; a false value skips both sender
	 * callbacks below.
	 */
	public abstract boolean isShowSender();
	
	public abstract String getSenderName(GXMessage message, int position, ChatMessageAdapter cvMsglistAdapter);
	
	public abstract void getSenderIcon(GXMessage message, int position, ChatMessageAdapter cvMsglistAdapter, ImageView holderImg);
	
}
