/*
 * Selects and builds the row for an outgoing video that is still sending or whose send failed,
 * whatever the state of its local file. accept checks type, direction and those two statuses.
 * newMessageViewHandler inflates the shared right-side video layout and passes it to the abstract
 * uploading handler, whose only override here returns null from appendExtraIndex.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractOutogoigVideoUploadingMessageViewTemplate;
import com.eltetec.base.message.GXMessageWay;

public class OutogoigVideoUploadingMessageViewTemplate  implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(final ChatMessageAdapter adapter) {
		View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_video_right, null);
		
		return new AbstractOutogoigVideoUploadingMessageViewTemplate(convertView, adapter) {

			@Override
			public String appendExtraIndex() {
				return null;
			}
		};
		
	}
	
	

	@Override
	public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
		
		// These two statuses do not overlap with the SentToServer/SentToClient pair tested by the
		// downloading and valid templates.
		return message.getMessageContentType() == GXMessageContentType.VIDEO 
				&& GXMessageWay.Outgoing == message.getWay()
				&& (GXMessageStatus.Sending == message.getStatus() 
				|| GXMessageStatus.SendFailed == message.getStatus());
	}
	
}
