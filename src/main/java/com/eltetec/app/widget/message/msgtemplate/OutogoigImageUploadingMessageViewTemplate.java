/*
 * Routes outgoing image messages with status Sending or SendFailed to a row built by
 * AbstractOutogoigImageUploadingMessageViewTemplate over the right-side photo layout. The only
 * override returns null from appendExtraIndex.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractOutogoigImageUploadingMessageViewTemplate;
import com.eltetec.base.message.GXMessageWay;

//正在上传的/外发图片显示
public class OutogoigImageUploadingMessageViewTemplate implements MessageViewTemplate {
	
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_photo_right, null);
    	return new AbstractOutogoigImageUploadingMessageViewTemplate(convertView, adapter){
    		
    		@Override
            public String appendExtraIndex(){
            	return null;
            }
    	};
    }
    /**
     * There is no local-file check, unlike the sent-image templates. This covers exactly the two
     * statuses those templates reject.
     */
    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        return message.getMessageContentType() == GXMessageContentType.IMAGE && GXMessageWay.Outgoing == message.getWay()
    	&& (GXMessageStatus.Sending==message.getStatus() || GXMessageStatus.SendFailed==message.getStatus());
    }
}
