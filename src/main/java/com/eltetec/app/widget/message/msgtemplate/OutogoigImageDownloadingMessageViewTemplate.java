/*
 * Routes outgoing image messages that reached the server or the peer, but whose local file fails
 * FileUtils.validFile, to a row built by AbstractOutogoigImageDownloadingMessageViewTemplate over
 * the right-side photo layout. The anonymous subclass returns null from appendExtraIndex. It
 * leaves every message callback empty, so this row does nothing itself on send, receive, receipt,
 * failure, offline or sync events.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractOutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

import java.util.List;

//正在下载的/外发图片显示
public class OutogoigImageDownloadingMessageViewTemplate implements MessageViewTemplate {
	
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_photo_right, null);
    	return new AbstractOutogoigImageDownloadingMessageViewTemplate(convertView, adapter){
    		
    		@Override
            public String appendExtraIndex(){
            	return null;
            }
    		
			@Override
    		public void onSendingMessage(GXMessage message){}
    		
    		@Override
    		public void onReceiveMessage(GXMessage message){}

    		@Override
    		public void onReceiveServerReceipt(GXMessage message){}

    		@Override
    		public void onSendFailed(GXMessage message){}

    		@Override
    		public void onReceiveClientReceipt(GXMessage message){}

    		@Override
    		public void onReceivedOfflineMessages(List<GXMessage> offlineMessage){}
    		
    		@Override
    		public void onReceiveSynchronizeMessage(GXMessage message){}
    	};
    }
    /**
     * The conditions are the same as in OutogoigImageVaildMessageViewTemplate, but with the file
     * check negated. So for a sent outgoing image, exactly one of the two templates accepts it,
     * depending on validFile.
     */
    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        boolean accept=message.getMessageContentType() == GXMessageContentType.IMAGE && GXMessageWay.Outgoing == message.getWay()
    	&& (GXMessageStatus.SentToServer == message.getStatus() || GXMessageStatus.SentToClient == message.getStatus());
        if (!accept) {
            return false;
        }
        return !FileUtils.validFile(message.getFilePath(), message.getFileSize());
    }
}
