/*
 * Builds one left-aligned location chat row from a layout inflated once in the constructor and
 * refills it on each bind. Binding runs the base date-header logic and toggles the sender name and
 * avatar through the subclass hooks. It then writes the address from the LocationMessage content
 * and the HH:mm time. Last, it stores the message as the row's tag, which LocationMsgItemClickImp
 * reads back on click to open the map.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.LocationMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

/**
 * Name: AbstractLocationReceivedMessageHandler</p>
 */
public abstract class AbstractLocationReceivedMessageHandler
        extends AbstractMessageViewHandler {
    private View convertView;
    private ImageView senderIcon;
    private TextView senderName;
    private TextView messageBody;
    private TextView messageTime;
    private RelativeLayout clickLayout;
    private ChatMessageAdapter adapter;

    public AbstractLocationReceivedMessageHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        convertView = adapter.getActivity().getLayoutInflater().inflate(
                R.layout.chat_item_send_loc_left, null);
        // Assigns the inherited date header view, which bindChatTime needs before the first bind.
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_send_loc_left_icon);
        senderName = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_name);
        messageBody = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_msgcount);
        messageTime = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_time);
        clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_send_left_clicklayout);
    }

    /**
     * 是否显示会话发起方
     *
     * @return
     */
    public abstract boolean isShowSender();

    /**
     * 他人会话时显示发送方的昵称
     *
     * @return
     */
    public abstract String getSenderName(GXMessage message, int position, final ChatMessageAdapter adapter);

    /**
     * 显示发送方头像
     */
    public abstract void getSenderIcon(GXMessage message, int position, final ChatMessageAdapter adapter, ImageView senderIcon);

    @Override
    public void bindMessage(GXMessage message, int position, final ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        // Visibility is set in both branches because the same views are reused for every message
        // bound to this handler.
        if (isShowSender()) {
            senderIcon.setVisibility(View.VISIBLE);
            senderIcon.setOnClickListener(new IconClickImp(message));
            senderName.setVisibility(View.VISIBLE);
            String name = getSenderName(message, position, adapter);
            senderName.setText(name == null ? "" : name);
            getSenderIcon(message, position, adapter, senderIcon);
        } else {
            senderIcon.setVisibility(View.GONE);
            senderName.setVisibility(View.GONE);
        }
        messageBody.setVisibility(View.VISIBLE);
        messageTime.setVisibility(View.VISIBLE);
        // The cast requires the content to be a LocationMessage; other content types throw
        // ClassCastException here.
        messageBody.setText(((LocationMessage) message.getContent()).getAddress());
        messageTime.setText(DateUtil.dateToString(
                message.getMsgTime(), "HH:mm"));
        // 整个条目的点击事件处理
        clickLayout.setTag(message);
        // This listener captures no message and reads it from the tag, so setTag must run before
        // any click can arrive.
        clickLayout.setOnClickListener(new LocationMsgItemClickImp());
    }

    @Override
    public View getView() {
        return convertView;
    }
}
