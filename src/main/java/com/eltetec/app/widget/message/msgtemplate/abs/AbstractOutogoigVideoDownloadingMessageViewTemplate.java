/*
 * Renders a chat row for a video message whose attachment may be downloading, and tracks that
 * download. bindMessage sets the status icon, a snapshot thumbnail behind the progress bar and the
 * time. If the chat manager reports the attachment as Receiving, it registers this object (wrapped
 * by UIListenerWrapper) for message events and shows the current progress; a click on the bar does
 * the same after calling clickVideoMsgView. Download callbacks act only when their id matches
 * currentMsg, so bindMessage must run before any of them. On completion or failure the listener is
 * removed and the list is refreshed one second later.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public abstract class AbstractOutogoigVideoDownloadingMessageViewTemplate extends
		AbstractMessageViewHandler implements GXMessageListener {
	private View convertView;
	private TextView messageTime;
	private ImageView messageStatus;
	private ProgressBar downloadProgress;
	private TextView downloadProgressText;
	/**
	 * Wrapper around this object, rebuilt on every bindMessage; only the latest wrapper is removed
	 * by destroy and the completion callbacks.
	 */
	private GXMessageListener downloadFileListener;
	/**
	 * Message from the latest bindMessage; transfer callbacks compare its id to skip transfers
	 * that belong to other messages.
	 */
	private GXMessage currentMsg = null;
	

	public AbstractOutogoigVideoDownloadingMessageViewTemplate(
			View convertView, ChatMessageAdapter adapter) {

		this.adapter = adapter;
		this.convertView = convertView;
		dateTimeView = (TextView) this.convertView
				.findViewById(R.id.chat_datetime);
		

		messageTime = (TextView) this.convertView
				.findViewById(R.id.chat_item_photo_right_time);
		downloadProgress = (ProgressBar) this.convertView
				.findViewById(R.id.chat_item_photo_right_pd);
		messageStatus = (ImageView) this.convertView
				.findViewById(R.id.chat_item_photo_right_status);
		downloadProgressText = (TextView) this.convertView
				.findViewById(R.id.chat_item_photo_right_txtpro);
	}
	
	/**
	 * Ratio of bytes to total, scaled to a whole percent by truncation: 512 of 2048 gives 0.25,
	 * bar 25 and text "25%"; 1023 of 2048 gives 49. A null argument leaves both views untouched.
	 */
	private void updateProgress(Long fileSize, Long sent) {
		if (fileSize != null && sent != null) {
			double pro = (double) sent / (double) fileSize;
			downloadProgressText.setVisibility(View.VISIBLE);
			downloadProgressText.setVisibility(View.VISIBLE);
			downloadProgress.setProgress((int) (pro * 100));
			downloadProgressText.setText((int)(pro*100)+"%");
		}
	}

	@Override
	public void bindMessage(final GXMessage message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		currentMsg = message;
		downloadFileListener = UIListenerWrapper.wrap(GXMessageListener.class,
				AbstractOutogoigVideoDownloadingMessageViewTemplate.this);
		

		messageStatus.setVisibility(View.VISIBLE);
		// Statuses other than the two below keep the icon visible with whatever background it
		// already had.
		switch (message.getStatus()) {
		case SentToServer:
			messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2s);
			break;
		case SentToClient:
			messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2c);
			break;
		default:
			break;
		}
		VideoMessage videoMessage = null;
		if (message.getContent() instanceof VideoMessage) {
			videoMessage = (VideoMessage) message.getContent();
		}
		// Content that is not a VideoMessage skips the thumbnail, time, progress and click setup,
		// so those views keep their earlier state.
		if (videoMessage==null) {
			return;
		}
		if (videoMessage.getImgSnapshot() != null) {
			downloadProgress.setBackground(new BitmapDrawable(getView()
					.getResources(), BitmapUtil.createImageThumbnail(videoMessage.getImgSnapshot(),false)));
		} else {
			downloadProgress.setBackgroundResource(R.drawable.photo_default);
		}
		messageTime.setVisibility(View.VISIBLE);
		// A null or empty appendExtraIndex adds nothing, giving just "14:05"; otherwise its text
		// is placed before the time.
		messageTime
				.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
						+ DateUtil.dateToString(message.getMsgTime(),
								"HH:mm"));
		final GXDownloadAttachment attachment = GXClient.getInstance()
				.getChatManager().getDownloadAttachment(message.getMsgId());
		// Events are subscribed to only while a download is in progress; any other state resets
		// the bar to 0 and hides the percent text.
		if (attachment != null
				&& attachment.getStatus() == GXDownLoadFileStatus.Receiving) {
			MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
			updateProgress(attachment.getSize(), attachment.getDownSize());
		} else {
			downloadProgress.setProgress(0);
			downloadProgressText.setVisibility(View.GONE);
		}
		// A click can start a download, so the listener is registered here as well so that its
		// progress and completion reach this row.
		downloadProgress.setOnClickListener(view -> {
			clickVideoMsgView(message);
			MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
		});
	}
	public abstract String appendExtraIndex();
	@Override
	public void destroy() {
		MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
	}

	@Override
	public View getView() {
		return convertView;
	}
	/**
	 * Posts the adapter refresh to the main thread after a 1000 ms delay, not running it right
	 * away.
	 */
	private void notifView() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(() -> adapter.notifyDataSetChanged(), 1000);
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
		// The downloaded path is written both to the bound message and to the adapter's copy of
		// it, so the refreshed row can find the file.
		if (currentMsg.getMsgId().equals(downloadFile.getId())) {
			currentMsg.setFilePath(downloadFile.getFilePath());
			final GXMessage p = adapter.getMessage(downloadFile.getId());
			if (p != null) {
				p.setFilePath(downloadFile.getFilePath());
			}
			MessageUtil.removeMessageEventHandler(GXClient.getInstance(),downloadFileListener);
			notifView();
		}
	}

	@Override
	public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
		// No path is stored on failure; the row stops listening and is redrawn from the adapter's
		// data.
		if (currentMsg.getMsgId().equals(downloadFile.getId())) {
			MessageUtil.removeMessageEventHandler(GXClient.getInstance(),downloadFileListener);
			notifView();
		}
	}

	@Override
	public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

	}

	@Override
	public void transferDownloadDataSending(
			GXDownloadAttachment downloadFile, long fileSize, long received) {
		// Updates the bar directly on each chunk without redrawing the list.
		if (currentMsg.getMsgId().equals(downloadFile.getId())) {
			updateProgress(fileSize, received);
		}
	}
}
