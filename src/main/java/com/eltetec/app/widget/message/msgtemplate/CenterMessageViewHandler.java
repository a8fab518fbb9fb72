/*
 * Builds a centred notice row whose text depends on the conversation type. The constructor
 * inflates extend_task_close once and keeps the body and date views. bindMessage runs the base
 * binding and then sets the body to the text built by getMessageBody. For group chats,
 * getMessageBody may fill in the sender name on the message itself, so later binds of the same
 * message skip the lookup.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

public class CenterMessageViewHandler extends AbstractMessageViewHandler {
	private ChatMessageAdapter adapter;
	private TextView messageBody;
	private View convertView;
	
	public CenterMessageViewHandler(ChatMessageAdapter adapter){
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.extend_task_close, null);
		
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageBody = (TextView) convertView.findViewById(R.id.extend_task_close);
		
	}

    protected String getMessageBody(GXMessage message, int position, ChatMessageAdapter adapter) {
        // Single chats show text, then two spaces, then HH:mm. For example, "hi" at 09:30 gives
        // "hi  09:30". Conversation types other than single or group use the same format.
        if (message.getConversation().getType() == GXConversationType.SingleChat) {
            return message.getText() + "  " + DateUtil.dateToString(message.getMsgTime(), "HH:mm");
        } else if (message.getConversation().getType() == GXConversationType.GroupChat) {
            // A missing sender name is resolved only once and stored on the message. Outgoing
            // messages take the current user's name, and incoming ones look up the contact name by
            // sender id.
            if (message.getSenderName() == null) {
                if (GXMessageWay.Outgoing == message.getWay()) {
                    message.setSenderName(GXClient.getInstance().getUserInfoManager().getUserName());
                } else {
                    message.setSenderName(GXClient.getInstance().getContactManager()
                            .getContactName(message.getSenderId()));
                }
            }
            // Group format is name, colon, text, two spaces, time. For example, sender "Kim" with
            // "ok" at 18:02 gives "Kim:ok  18:02".
            return message.getSenderName() + ":" + message.getText() + "  "
                    + DateUtil.dateToString(message.getMsgTime(), "HH:mm");
        } else {
            return message.getText() + "  " + DateUtil.dateToString(message.getMsgTime(), "HH:mm");
        }
    }


	
	@Override
	public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		messageBody.setText(getMessageBody(message,position,adapter));
	}

	@Override
	public View getView() {
		return convertView;
	}

}
