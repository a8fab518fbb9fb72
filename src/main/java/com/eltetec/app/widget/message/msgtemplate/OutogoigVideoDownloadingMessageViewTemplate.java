/*
 * Selects and builds the row for an outgoing video that has reached the server or the other client
 * but whose local file does not pass FileUtils.validFile. accept makes that choice from content
 * type, direction, status and the file check. newMessageViewHandler inflates the right-side video
 * layout and hands it to the abstract downloading handler, giving its message callbacks empty
 * bodies.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractOutogoigVideoDownloadingMessageViewTemplate;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

import java.util.List;

public class OutogoigVideoDownloadingMessageViewTemplate  implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
		// Inflated with no parent view, so the root's layout parameters from XML are not applied
		// at this point.
		View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_video_right, null);
		
		return new AbstractOutogoigVideoDownloadingMessageViewTemplate(convertView, adapter) {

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
			public String appendExtraIndex() {
				return null;
			}
		};
		
	}
	
	

	@Override
	public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
		
		// Only SentToServer and SentToClient count here; Sending and SendFailed videos are matched
		// by the uploading template instead.
		boolean outToVideo = message.getMessageContentType() == GXMessageContentType.VIDEO 
				&& GXMessageWay.Outgoing == message.getWay()
				&& (GXMessageStatus.SentToServer == message.getStatus() 
				|| GXMessageStatus.SentToClient == message.getStatus());
		
		
		// Same test as the valid-video template with the file check negated, so every sent
		// outgoing video matches exactly one of the two.
		return outToVideo && !FileUtils.validFile(message.getFilePath(), message.getFileSize());
	}
	
}
