/*
 * Builds and binds chat rows for outgoing location messages and updates their delivery icon as
 * receipts arrive. accept picks outgoing LOCATION messages; each handler inflates its layout once.
 * bindMessage shows the address, time and status icon, tags the clickable frame with the message
 * and registers the handler as a GXClient message listener. Server receipts, client receipts and
 * send failures whose id matches the tagged message change the icon, and destroy unregisters the
 * listener.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;
import android.view.ViewGroup;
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
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.util.List;

public class SentLocationMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new SentLocationMessageViewHandler(adapter);
	}
	
	/**
	 * Serves as both the row holder and its own message listener; all transfer callbacks and the
	 * other message callbacks are empty.
	 */
	private class SentLocationMessageViewHandler extends AbstractMessageViewHandler implements GXMessageListener {
		
		/**
		 * The registered wrapper, kept so destroy removes the same reference.
		 */
		private GXMessageListener messageListener;
		
		/**
		 * Its activity is used for the dp-to-pixel sizing in updateStatus.
		 */
		private ChatMessageAdapter adapter;
        private View convertView;
		private TextView messageBody;
		
		private TextView messageTime;
		private ImageView messageStatus;
		
		private FrameLayout clickLayout;
		
		private SentLocationMessageViewHandler(ChatMessageAdapter adapter) {
			this.adapter = adapter;
			convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_send_loc_right, null);
			dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			
			messageBody = (TextView) convertView.findViewById(R.id.chat_item_send_loc_right_msgcount);
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_send_loc_right_time);
			messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_send_loc_right_status);
			
			clickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_send_loc_right_rel);
		}
		
		/**
		 * Same icon rules as the link row: size reset to 15x15 dp on each call, widened to 18x15
		 * dp only for SentToClient, and a server receipt leaves the icon unchanged once the
		 * message's stored status is SentToClient. Other statuses change only the size.
		 */
		private void updateStatus(GXMessage msg, GXMessageStatus status) {
			ViewGroup.LayoutParams params = messageStatus.getLayoutParams();
			params.width = BitmapUtil.dip2px(adapter.getActivity(), 15);
			params.height = BitmapUtil.dip2px(adapter.getActivity(), 15);
			messageStatus.setLayoutParams(params);
			if(GXMessageStatus.Sending == status) {
				messageStatus.setBackgroundResource(R.mipmap.exsys_msg_sending);
			} else if(GXMessageStatus.SentToServer == status) {
				GXMessageStatus oldStatus = msg.getStatus();
				if(oldStatus == null || GXMessageStatus.SentToClient != oldStatus) {
					messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2s);
				}
			} else if(GXMessageStatus.SentToClient == status) {
				params.width = BitmapUtil.dip2px(adapter.getActivity(), 18);
				params.height = BitmapUtil.dip2px(adapter.getActivity(), 15);
				messageStatus.setLayoutParams(params);
				messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2c);
			} else if(GXMessageStatus.SendFailed == status) {
				messageStatus.setBackgroundResource(R.mipmap.msg_unsend);
			}
		}

		@Override
		public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			messageBody.setVisibility(View.VISIBLE);
			messageTime.setVisibility(View.VISIBLE);
			messageStatus.setVisibility(View.VISIBLE);
			// Any exception, such as from reading the location content, is printed and skips every
			// later step in this block, including the tag, the listener registration and the click
			// listener.
			try{
			
				messageBody.setText(message.getLocationMessageContent().getAddress());
				// Hours and minutes only, for example 09:30.
				messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
				
				updateStatus(message, message.getStatus());
				
				// The tag holds the message this row currently shows; the receipt callbacks read
				// it to filter events by id.
				clickLayout.setTag(message);
				
			    // A fresh wrapper is stored on each bind, so destroy unregisters the latest one.
			    messageListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
			    MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
				MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
				// The click handler is created without the message; the frame's tag set above
				// carries it.
				clickLayout.setOnClickListener(new LocationMsgItemClickImp()); 
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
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
		public void onSendingMessage(GXMessage message) {
		}

		@Override
		public void onReceiveMessage(GXMessage message) {
		}

		@Override
		public void onReceiveSynchronizeMessage(GXMessage message) {
		}

		@Override
		public void onReceiveServerReceipt(GXMessage message) {
			// Matches by message id against the tagged message, so events for other messages leave
			// this row unchanged.
			GXMessage msg = (GXMessage) clickLayout.getTag();
			if(message.getMsgId().equals(msg.getMsgId())) {
				updateStatus(msg, GXMessageStatus.SentToServer);
			}
		}

		@Override
		public void onReceiveClientReceipt(GXMessage message) {
			// A matching client receipt always switches to the wider delivered icon, whatever the
			// stored status.
			GXMessage msg = (GXMessage) clickLayout.getTag();
			if(message.getMsgId().equals(msg.getMsgId())) {
				updateStatus(msg, GXMessageStatus.SentToClient);
			}
		}

		@Override
		public void onSendFailed(GXMessage message) {
			// A matching failure replaces whatever icon was shown with the unsent one.
			GXMessage msg = (GXMessage) clickLayout.getTag();
			if(message.getMsgId().equals(msg.getMsgId())) {
				updateStatus(msg, GXMessageStatus.SendFailed);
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
		public void transferUploadDataSending(GXUploadAttachment outgoingFile, long fileSize, long sent) {
		}

		@Override
		public void transferDownloadCompleteInit(String fileMsgId) {
		}

		@Override
		public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
		}

		@Override
		public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
		}

		@Override
		public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {
		}

		@Override
		public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {
		}
		
	}
	
	@Override
	public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
		// Any status qualifies, so one row covers sending, sent and failed locations.
		return GXMessageWay.Outgoing == message.getWay() && message.getMessageContentType() == GXMessageContentType.LOCATION;
	}

}
