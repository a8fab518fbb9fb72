/*
 * Selects and builds the row for an outgoing video already sent to the server or the other client
 * whose local file passes FileUtils.validFile for the message's path and size.
 * newMessageViewHandler inflates the shared right-side video layout and wraps it in the abstract
 * valid-video handler, with appendExtraIndex returning null.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractOutogoigVideoVaildMessageViewTemplate;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

public class OutogoigVideoVaildMessageViewTemplate  implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
		View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_video_right, null);
		
		return new AbstractOutogoigVideoVaildMessageViewTemplate(convertView, adapter) {

			@Override
			public String appendExtraIndex() {
				return null;
			}
		};
		
	}
	
	

	@Override
	public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
		
		boolean outToVideo = message.getMessageContentType() == GXMessageContentType.VIDEO 
				&& GXMessageWay.Outgoing == message.getWay()
				&& (GXMessageStatus.SentToServer == message.getStatus() 
				|| GXMessageStatus.SentToClient == message.getStatus());
		
		
		// validFile is given both the path and the recorded size; a message that fails it goes to
		// the downloading template instead.
		return outToVideo && FileUtils.validFile(message.getFilePath(), message.getFileSize());
	}
	
}
