/*
 * Provides the view for outgoing workflow messages by inflating the right-hand do-function layout
 * and handing it to a ready-made handler. accept matches WORK_FLOW_MSG content with Outgoing
 * direction.
 */
package com.eltetec.app.widget.message.msgtemplate.flowchat;

import android.view.View;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractCompDoActionSentMessageViewTemplate;
import com.eltetec.base.message.GXMessageWay;

public class CompDoFunctionSentMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        // A fresh view is inflated for every handler. Because the parent is null, the root
        // element's layout_* attributes are not applied at inflation time.
        View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.ct_dofunction_item_right, null);
        return new AbstractCompDoActionSentMessageViewTemplate(convertView, adapter);
    }

    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        return (message.getMessageContentType() == GXMessageContentType.WORK_FLOW_MSG
                && (message.getWay() == GXMessageWay.Outgoing));
    }
}
