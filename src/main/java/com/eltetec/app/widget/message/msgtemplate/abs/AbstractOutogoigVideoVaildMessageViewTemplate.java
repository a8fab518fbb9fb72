/*
 * Renders a chat row for a video message with no transfer in progress: a snapshot thumbnail behind
 * the progress bar, a status icon and a time label, and clickVideoMsgView on a tap. Nothing is
 * registered for events, so destroy has nothing to undo. Only the SentToServer and SentToClient
 * statuses show an icon.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public abstract class AbstractOutogoigVideoVaildMessageViewTemplate extends
		AbstractMessageViewHandler  {
	private View convertView;
	private TextView messageTime;
	private ImageView messageStatus;
	private ProgressBar uploadProgress;

	

	public AbstractOutogoigVideoVaildMessageViewTemplate(
			View convertView, ChatMessageAdapter adapter) {

		this.adapter = adapter;
		this.convertView = convertView;
		dateTimeView = (TextView) this.convertView
				.findViewById(R.id.chat_datetime);
		

		messageTime = (TextView) this.convertView
				.findViewById(R.id.chat_item_photo_right_time);
		uploadProgress = (ProgressBar) this.convertView
				.findViewById(R.id.chat_item_photo_right_pd);
		messageStatus = (ImageView) this.convertView
				.findViewById(R.id.chat_item_photo_right_status);
	}
	

	@Override
	public void bindMessage(final GXMessage message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);

		uploadProgress.setVisibility(View.VISIBLE);
		// Non-video content keeps the bar's earlier background, but the status, time and click
		// listener are still set below.
		if (message.getContent() instanceof VideoMessage) {
			VideoMessage videoMessage = (VideoMessage) message.getContent();
			byte[] img = videoMessage.getImgSnapshot();
			uploadProgress.setBackground(new BitmapDrawable(getView()
					.getResources(), BitmapUtil.createImageThumbnail(img,false)));
		}
		
		// For any other status the icon's visibility and background are left as they were.
		switch (message.getStatus()) {
		case SentToServer:
			messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2s);
			messageStatus.setVisibility(View.VISIBLE);
			break;
		case SentToClient:
			messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2c);
			messageStatus.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		messageTime.setVisibility(View.VISIBLE);
		messageTime
				.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
						+ DateUtil.dateToString(message.getMsgTime(),
								"HH:mm"));
		uploadProgress.setOnClickListener(view -> clickVideoMsgView(message));
	}
	public abstract String appendExtraIndex();
	@Override
	public void destroy() {
		
	}

	@Override
	public View getView() {
		return convertView;
	}

}
