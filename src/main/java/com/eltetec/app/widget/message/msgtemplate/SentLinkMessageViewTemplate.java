/*
 * Builds and binds chat rows for outgoing shared-link messages and keeps their delivery icon
 * current. accept picks outgoing SHARE messages, and each handler inflates its layout once and
 * caches the views. bindMessage fills title, trimmed content, thumbnail, time and status icon,
 * stores the message as the tag of the clickable layout, and registers the handler as a message
 * listener on the GXClient instance. Receipt and failure callbacks read that tag to decide whether
 * an event belongs to this row, and destroy unregisters the listener.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SentLinkMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new SentLinkMessageViewHandler(adapter);
	}
	
	/**
	 * Acts as its own message listener, so delivery events can change the icon without a rebind;
	 * only server receipts, client receipts and send failures do anything.
	 */
	private class SentLinkMessageViewHandler extends AbstractMessageViewHandler implements GXMessageListener {
		
		/**
		 * The wrapped form of this handler that is registered with the client; destroy removes
		 * this same reference.
		 */
		private GXMessageListener messageListener;
		
		private ChatMessageAdapter adapter;
        private View convertView;
        
        private TextView subject;
		private TextView content;
        private ImageView thumbnail;
        
		private TextView messageTime;
		private ImageView messageStatus;
		
		private LinearLayout clickLayout;
		
		private SentLinkMessageViewHandler(ChatMessageAdapter adapter) {
			this.adapter = adapter;
			convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_share_right, null);
			// dateTimeView is a field inherited from AbstractMessageViewHandler and is set from
			// this layout.
			dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			
			subject = (TextView) convertView.findViewById(R.id.chat_item_share_right_subject);
			content = (TextView) convertView.findViewById(R.id.chat_item_share_right_coutent);
			thumbnail = (ImageView) convertView.findViewById(R.id.chat_item_share_right_thumbnail);
			
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_share_right_time);
			messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_share_right_status);
			
			clickLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_share_right_rel);
		}
		
		/**
		 * Sets the status icon for the given status; msg is only read for its stored status. The
		 * size is reset to 15x15 dp on every call because SentToClient widens the shared params to
		 * 18x15 dp, and a later call for another status must shrink it back.
		 */
		private void updateStatus(GXMessage msg, GXMessageStatus status) {
			ViewGroup.LayoutParams params = messageStatus.getLayoutParams();
			params.width = BitmapUtil.dip2px(adapter.getActivity(), 15);
			params.height = BitmapUtil.dip2px(adapter.getActivity(), 15);
			messageStatus.setLayoutParams(params);
			// A status outside these four leaves the icon as it was, though its size is still
			// reset.
			if(GXMessageStatus.Sending == status) {
				messageStatus.setBackgroundResource(R.mipmap.exsys_msg_sending);
			} else if(GXMessageStatus.SentToServer == status) {
				// A server receipt for a message whose stored status is already SentToClient does
				// not replace the icon with the server-receipt one.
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
			
			subject.setText(message.getText());
			
			messageTime.setVisibility(View.VISIBLE);
			messageStatus.setVisibility(View.VISIBLE);
			// Shows only hours and minutes of the message time, e.g. 14:05.
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
			
			updateStatus(message, message.getStatus());
			
			// A failure while reading the share content or decoding the thumbnail is printed and
			// skips the rest of this block; the tag, click listener and listener registration
			// below still run.
			try {
				String cnt =  message.getShareMessageContent().getContent();
				if(!TextUtils.isEmpty(cnt)) {
					if(!cnt.startsWith("http") && cnt.contains("http://")) {
						content.setText((cnt.substring(0, cnt.indexOf("http://"))+"http://……"));
					} else {
						content.setText(cnt);
					}
					content.setVisibility(View.VISIBLE); 
				} else {
					content.setText("");
					content.setVisibility(View.GONE);
				}
				
				Bitmap bmp = null;
				byte[] thumbnailBytes = message.getShareMessageContent().getImgSnapshot();
				if(thumbnailBytes != null) {
					// BitmapFactory returns null for bytes it cannot decode, which falls through
					// to hiding the thumbnail.
					bmp = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
					if(bmp != null) {
						bmp = BitmapUtil.cutBitMap(bmp);
					}
				}
				if(bmp != null) {
					thumbnail.setVisibility(View.VISIBLE);
					thumbnail.setBackgroundDrawable(new BitmapDrawable(bmp));
				} else {
					thumbnail.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The tag records which message this row currently shows; the receipt callbacks
			// compare incoming events against it.
			clickLayout.setTag(message);
			clickLayout.setOnClickListener(new ShareMsgItemClickImp(message));
			
			// A new wrapper is made on each bind and stored, so destroy unregisters the most
			// recent one.
			messageListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
			MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
			MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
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
			// Events are matched to this row by message id, so receipts for other messages leave
			// it unchanged.
			GXMessage msg = (GXMessage) clickLayout.getTag();
			if(message.getMsgId().equals(msg.getMsgId())) {
				updateStatus(msg, GXMessageStatus.SentToServer);
			}
		}

		@Override
		public void onReceiveClientReceipt(GXMessage message) {
			GXMessage msg = (GXMessage) clickLayout.getTag();
			if(message.getMsgId().equals(msg.getMsgId())) {
				updateStatus(msg, GXMessageStatus.SentToClient);
			}
		}

		@Override
		public void onSendFailed(GXMessage message) {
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
		// Any status qualifies, so sending, sent and failed links all use this row.
		return GXMessageWay.Outgoing == message.getWay() && message.getMessageContentType() == GXMessageContentType.SHARE;
	}

}
