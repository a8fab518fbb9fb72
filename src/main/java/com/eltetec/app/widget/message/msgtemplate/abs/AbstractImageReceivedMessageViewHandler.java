/*
 * Builds and drives one chat row for a received image. The constructor inflates the layout.
 * bindMessage sets the sender area and time, shows download progress while the image is being
 * received, loads the snapshot with Glide, and wires the click and long-click actions. The handler
 * also listens for download events through a wrapped copy. That copy is added while a download
 * runs or after the image is clicked, and removed on completion, failure or destroy. Callbacks
 * compare the event id with currentMsg, the message last bound, so only this row's image updates
 * it.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

import java.util.List;

public abstract class AbstractImageReceivedMessageViewHandler extends AbstractMessageViewHandler implements GXMessageListener{
	
	/**
	 * Wrapped form of this handler, used both for adding it to the client and for removing it.
	 */
	private GXMessageListener downloadFileListener;
	
	private View convertView;

	private ChatMessageAdapter adapter;
	
	private TextView senderName;
	private TextView messageTime;
	private ImageView senderIcon;
	private TextView downloadProgressText;
	private ProgressBar downloadProgress;
	private FrameLayout clickLayout;
	
	/**
	 * Message most recently bound; the download callbacks and the Glide target both check against
	 * it.
	 */
	private GXMessage currentMsg;
	
	public AbstractImageReceivedMessageViewHandler(ChatMessageAdapter adapter) {
		super();
		this.convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_photo_left, null);
		this.adapter=adapter;
		dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);
		this.senderName=(TextView)convertView.findViewById(R.id.chat_item_photo_left_name);
		this.messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_photo_left_time);
		this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_photo_left_icon);
		downloadProgressText = (TextView) convertView.findViewById(R.id.chat_item_photo_left_txtpro);
		downloadProgress = (ProgressBar) convertView.findViewById(R.id.chat_item_photo_left_pd);
		clickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_photo_left_click);
		downloadFileListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
	}
	
	@Override
	public View getView() {
		return convertView;
	}
	
	public abstract boolean isShowSender();
	public abstract String getSenderName(GXMessage msg,int position,ChatMessageAdapter adapter);
	public abstract void getSenderIcon(GXMessage msg,int position,ChatMessageAdapter adapter,ImageView senderIcon);
	
	
	@Override
	public void bindMessage(final GXMessage message, final int position,
			final ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		this.currentMsg=message;
		if(isShowSender()){
			senderIcon.setVisibility(View.VISIBLE);
			senderIcon.setOnClickListener(new IconClickImp(message));
			senderName.setVisibility(View.VISIBLE);
			String name=getSenderName(message, position, adapter);
			senderName.setText(name==null?"":name);
			getSenderIcon(message, position, adapter, senderIcon);
		}else{
			senderIcon.setVisibility(View.GONE);
			senderName.setVisibility(View.GONE);
		}
		messageTime.setVisibility(View.VISIBLE);
		// The time text is prefixed with appendExtraIndex() when that is non-empty, followed by
		// hour and minute.
		messageTime.setText((TextUtils.isEmpty(appendExtraIndex())?"":appendExtraIndex())+DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		
		try {
			GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
			// Only a receiving attachment registers the listener and shows its stored progress.
			// Any other state hides the percentage and resets the bar to zero.
			if (attachment != null && attachment.getStatus() == GXDownLoadFileStatus.Receiving) {
				MessageUtil.addMessageEventHandler(GXClient.getInstance(),downloadFileListener);

				GXDownloadAttachment downloadFile = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
				updateProgress(downloadFile.getSize(), downloadFile.getDownSize());			
			} else {
				downloadProgressText.setVisibility(View.GONE);
				downloadProgress.setProgress(0);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		
		// Loads the snapshot into a 100 by 100 target and sets it as the progress bar's
		// background.
		SimpleTarget target = new SimpleTarget<Drawable>(100,100) {
		    @Override
		    public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {
				// This identity check against the latest bound message drops an image that
				// finishes loading after the row has been rebound to another message.
				if (currentMsg == message) {
					downloadProgress.setBackground(resource);
				}
		    }
		};
		 Glide.with(activity)
				.load(message.getPhotoMessageContent().getImgSnapshot())
				.placeholder(R.drawable.photo_default)
				.into(target);
		 
		// Clicking hands the message to clickPhotoMsgView and then registers the listener, so any
		// download events that follow reach this row.
		clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPhotoMsgView(message);
				MessageUtil.addMessageEventHandler(GXClient.getInstance(),downloadFileListener);
			}
		});
		
		clickLayout.setOnLongClickListener(new PhotoMsgLongClikImp(message));
	}
	
	@Override
	public void destroy() {
		// Removes the wrapped listener so a discarded row stops receiving download events.
		MessageUtil.removeMessageEventHandler(GXClient.getInstance(),downloadFileListener);
	}
	
	/**
	 * Shows the bar and the percentage text; null sizes change nothing. Example: 300 of 1200 bytes
	 * gives 0.25, so the bar is set to 25 and the text reads 25%. A zero total makes the double
	 * division give Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
	 */
	private void updateProgress(Long fileSize, Long sent) {
		if (fileSize == null || sent == null)
			return;

		double pro = (double) sent / fileSize;
		downloadProgressText.setVisibility(View.VISIBLE);
		downloadProgress.setVisibility(View.VISIBLE);
		downloadProgress.setProgress((int)(100 * pro));
		downloadProgressText.setText((int) (100 * pro) + "%");
	}
	
	public abstract String appendExtraIndex();
	
	
	@Override
	public void onReceiveMessage(GXMessage message) {
		
	}

	@Override
	public void onReceiveSynchronizeMessage(GXMessage message) {
		
	}

	@Override
	public void onReceiveServerReceipt(GXMessage message) {
		
	}

	@Override
	public void onSendingMessage(GXMessage message) {
		
	}

	@Override
	public void onSendFailed(GXMessage message) {
		
	}

	@Override
	public void onReceiveClientReceipt(GXMessage message) {
		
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
	public void transferUploadDataSending(GXUploadAttachment outgoingFile,
			long fileSize, long sent) {
		
	}

	@Override
	public void transferDownloadCompleteInit(String fileMsgId) {
		
	}

	@Override
	public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
		// Stores the downloaded path on the message, stops listening, and hides the percentage.
		if(currentMsg.getMsgId().equals(downloadFile.getId())){
			currentMsg.setFilePath(downloadFile.getFilePath());
			MessageUtil.removeMessageEventHandler(GXClient.getInstance(),downloadFileListener);
			downloadProgressText.setVisibility(View.GONE);
			downloadProgress.setProgress(0);
		}
	}

	@Override
	public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
		// A failed download for this row stops listening and clears the progress display, leaving
		// the message's path unchanged.
		if(currentMsg.getMsgId().equals(downloadFile.getId())){
			MessageUtil.removeMessageEventHandler(GXClient.getInstance(),downloadFileListener);
			downloadProgressText.setVisibility(View.GONE);
			downloadProgress.setProgress(0);
		}
	}

	@Override
	public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {
		
	}

	@Override
	public void transferDownloadDataSending(GXDownloadAttachment downloadFile,
			long fileSize, long received) {
		// Progress events for other messages are ignored.
		if(currentMsg.getMsgId().equals(downloadFile.getId())){
			updateProgress(fileSize, received);
		}
		
	}

}
