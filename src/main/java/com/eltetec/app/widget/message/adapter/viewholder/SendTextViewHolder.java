/*
 * Binds an outgoing plain text message into a right-side chat row: the body, the send time with a
 * status icon, a footer set by row position, and a long-press handler. build inflates
 * chat_item_txt_right. onBindMessage takes the body from the inherited getBody and sets the time
 * in HH:mm form. It then calls updateStatus, which adds the status icon to the end of the same
 * time view.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;

/**
 * 发送普通文本消息
 */
public class SendTextViewHolder extends BaseViewHolder {

    private TextView tvMsgBody;
    private TextView tvMsgTimeStatus;
    private ImageView ivMsgFooter;
    private View container;

    private SendTextViewHolder(View itemView) {
        super(itemView);
        tvMsgBody = (TextView) itemView.findViewById(R.id.tv_msg_body);
        tvMsgTimeStatus = (TextView) itemView.findViewById(R.id.tv_msg_time_status);
        ivMsgFooter = (ImageView) itemView.findViewById(R.id.iv_msg_footer);
        container = itemView.findViewById(R.id.chat_item_txt_right_rel);
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.chat_item_txt_right, parent, false);
        return new SendTextViewHolder(itemView);
    }

    /**
     * No content check is made, so any message bound here is shown through getBody.
     */
    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);
        tvMsgBody.setText(getBody());
        tvMsgTimeStatus.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        updateStatus(message);
        // MSG_END or MSG_SINGLE shows the footer. INVISIBLE keeps its space so the bubble width stays
        // the same.
        ivMsgFooter.setVisibility(msgLocation == MSG_END || msgLocation == MSG_SINGLE ? View.VISIBLE :View.INVISIBLE);
        // Returning true consumes the long press, so it is not also handled as a click. The
        // listener is replaced on each bind.
        container.setOnLongClickListener(v ->{
            longClicked(v);
            return true;
        });
    }

    /**
     * The sending, server and client states use the _send icon variants, and failure uses
     * msg_unsend. A null status, or any other status, leaves the icon null, which clears the icon
     * of a reused row.
     */
    private void updateStatus(GXMessage msg) {
        Drawable drawableStatus = null;
        GXMessageStatus status = msg.getStatus();
        if (GXMessageStatus.Sending == status) {
            // 发送中
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_sending_send);
        } else if (GXMessageStatus.SentToServer == status) {
            // 已发送至服务器
            GXMessageStatus oldStatus = msg.getStatus();
            if (oldStatus == null || GXMessageStatus.SentToClient != oldStatus) {
                // 已读消息不再重置为C2S的状态
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_c2s_send);
            }
        } else if (GXMessageStatus.SentToClient == status) {
            // 已发送至客户端
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_c2c_send);
        } else if (GXMessageStatus.SendFailed == status) {
            // 发送失败
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_unsend);
        }

        // Bounds are set to the minimum size because setCompoundDrawables draws with the bounds it
        // is given.
        if (drawableStatus != null) {
            drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
        }
        tvMsgTimeStatus.setCompoundDrawables(null, null, drawableStatus, null);
    }
}
