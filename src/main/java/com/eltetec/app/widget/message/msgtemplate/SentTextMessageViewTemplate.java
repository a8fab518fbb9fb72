/*
 * Renders an outgoing text message as a right-aligned chat bubble and keeps its delivery icon
 * current. The template claims outgoing TEXT messages and inflates a fresh layout for each
 * handler. The handler's bindMessage fills in the body, time and status, then registers a wrapped
 * copy of itself with the GXClient singleton as a message listener. Server receipts, client
 * receipts and send failures whose message id matches the bound message go to updateStatus, which
 * swaps the icon drawn to the right of the time. destroy unregisters that listener.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.face.FaceConversionUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.util.List;

public class SentTextMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(  ChatMessageAdapter adapter) {
		// The layout is inflated with a null parent, so its root layout params are not applied
		// until the caller attaches the view. Each handler owns its own view.
		View convertView =adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_right, null);
		return new SendTextMessageViewHandler( convertView  ,adapter); 
	}

	@Override
	public boolean accept(GXMessage message,  int position,ChatMessageAdapter adapter) {
		// Both conditions must hold, so outgoing AUDIO messages and incoming TEXT messages fall
		// through to other templates.
		return message.getMessageContentType() == GXMessageContentType.TEXT
				&& message.getWay() == GXMessageWay.Outgoing;
	}

	private class SendTextMessageViewHandler extends AbstractMessageViewHandler implements GXMessageListener
	{ 
		private GXMessageListener messageListener;
		private ChatMessageAdapter adapter;
		private View convertView;
		private TextView messageBody;
		private TextView messageTime;
		/**
		 * Assigned at the start of every bind, before the listener is registered, so receipt
		 * callbacks that arrive through that listener have a message id to compare against.
		 */
		private GXMessage currentMsg;
		private ImageView ivMsgFooter;
		private FrameLayout messageClickLayout;
		private SendTextMessageViewHandler(View view,  ChatMessageAdapter adapter)
		{
			this.adapter = adapter;
			this.convertView = view;
			this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			this.messageBody = (TextView) convertView.findViewById(R.id.tv_msg_body);
			this.messageTime = (TextView) convertView.findViewById(R.id.tv_msg_time_status);
			this.ivMsgFooter = (ImageView) convertView.findViewById(R.id.iv_msg_footer);
			this.messageClickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_txt_right_rel);
		}

		private String getBody(String msg) { 
			// Appends three ideographic spaces (U+3000). bindMessage adds two more, so a body of
			// "ok" reaches FaceConversionUtil as "ok" followed by five full-width blanks.
			return (msg+"\u3000\u3000\u3000");
		}

		/**
		 * Picks a drawable for the given status and sets it as the right compound drawable of the
		 * time view. Bounds must be set by hand because setCompoundDrawables, unlike the
		 * WithIntrinsicBounds variant, uses the bounds as given. Here they are the drawable's
		 * minimum width and height.
		 */
		private void updateStatus(GXMessage msg, GXMessageStatus status) {
			Drawable drawableStatus = null;
			if (GXMessageStatus.Sending == status) {
				drawableStatus =  adapter.getActivity().getResources().getDrawable(   
						R.mipmap.exsys_msg_sending );
			} else if (GXMessageStatus.SentToServer == status) {
				// The decision reads the stored message's status, not the incoming one. If the
				// message is already SentToClient, a server receipt leaves drawableStatus null.
				GXMessageStatus oldStatus=msg.getStatus();
				if (oldStatus ==null || GXMessageStatus.SentToClient != oldStatus)
					drawableStatus = adapter.getActivity().getResources().getDrawable(   
							R.mipmap.exsys_msg_c2s );
			} else if (GXMessageStatus.SentToClient == status) {
				drawableStatus = adapter.getActivity().getResources().getDrawable(    
						R.mipmap.exsys_msg_c2c);
			} else if (GXMessageStatus.SendFailed == status) {
				drawableStatus = adapter.getActivity().getResources().getDrawable(   
						R.mipmap.msg_unsend);
			}
			if(drawableStatus != null)
				drawableStatus.setBounds(0, 0,drawableStatus.getMinimumWidth() , drawableStatus.getMinimumHeight());
			
			// This runs even when drawableStatus is null, which removes the icon. That happens for
			// any status outside the four handled ones and for the server-receipt case above.
			messageTime.setCompoundDrawables(null, null, drawableStatus, null); 
		}

		@Override
		public void bindMessage(GXMessage message,  int position, ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			currentMsg = message; 
			SpannableString spannableString = FaceConversionUtil.getInstace(adapter.getActivity())
					.getExpressionString(adapter.getActivity(), getBody(message.getText())+"\u3000\u3000",
							27);
			messageBody.setText(spannableString); 
			// The HH:mm pattern gives a 24-hour clock time, for example 14:05, with no date.
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(),  "HH:mm")); 
			updateStatus(message, message.getStatus());
			// Each bind creates a new wrapper and overwrites this field, so destroy removes the
			// wrapper from the most recent bind.
			messageListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
			MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
			MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
			// The click and long-click handlers are rebuilt on every bind so that they capture the
			// message now shown.
			messageClickLayout.setOnClickListener(new  TxtMsgItemClickImp(message));
			messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(message));
		}

		@Override
		public void destroy() {
			MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
		}

		@Override
		public View getView() {
			return convertView;
		}

		@Override
		public void onSendingMessage(GXMessage message)	{

		}

		@Override
		public void onReceiveMessage(GXMessage message) {

		}

		@Override
		public void onReceiveSynchronizeMessage(GXMessage message) {

		}

		@Override
		public void onReceiveServerReceipt(GXMessage message) {
			// The check compares message ids, so events for other messages are ignored. The status
			// passed on is fixed and is not read from the event's message.
			if (message.getMsgId().equals(this.currentMsg.getMsgId())) {
				updateStatus(this.currentMsg, GXMessageStatus.SentToServer);
			}
		}

		@Override
		public void onReceiveClientReceipt(GXMessage message) {
			if (message.getMsgId().equals(this.currentMsg.getMsgId())) {
				// A matching client receipt shows the delivered-to-client icon.
				updateStatus(this.currentMsg, GXMessageStatus.SentToClient);
			}
		}

		@Override
		public void onReceivedOfflineMessages(List<GXMessage> offlineMessage) {

		}

		@Override
		public void transferUploadComplete(GXUploadAttachment outgoingFile) {

		}

		@Override
		public void transferUploadFailed(GXUploadAttachment outgoingFile) {

		}

		@Override
		public void transferUploadCanceled(GXUploadAttachment outgoingFile) {

		}

		@Override
		public void transferUploadDataSending(GXUploadAttachment outgoingFile,   long fileSize, long sent) {

		}

		@Override
		public void transferDownloadCompleteInit(String fileMsgId) {

		}

		@Override
		public void transferDownloadComplete(
				GXDownloadAttachment downloadFile) {

		}

		@Override
		public void transferDownloadFailed(GXDownloadAttachment downloadFile) {

		}

		@Override
		public void transferDownloadCanceled(
				GXDownloadAttachment downloadFile) {

		}

		@Override
		public void transferDownloadDataSending(
				GXDownloadAttachment downloadFile,  long fileSize, long received) {

		}

		@Override
		public void onSendFailed(GXMessage message) {
			// Uses the same id check as the receipt handlers. A match shows the unsent icon.
			if (message.getMsgId().equals(this.currentMsg.getMsgId())) {
				updateStatus(this.currentMsg, GXMessageStatus.SendFailed);
			}
		}

	}
}
