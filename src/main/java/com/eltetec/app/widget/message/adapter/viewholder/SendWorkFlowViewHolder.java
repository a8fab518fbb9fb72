/*
 * Binds an outgoing flow message into the plain text bubble layout and replaces the body with HTML
 * rendered from the flow content. onBindMessage first fills the body, time, status icon and footer
 * the same way a plain text row does. It then clears the body background and overwrites the body
 * text with the rendered content plus a trailing line. updateStatus puts the send status icon at
 * the end of the time view.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.FlowMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.MessageUtil;

/**
 * 简易版的待办消息模版
 */
public class SendWorkFlowViewHolder extends BaseViewHolder {

    private TextView tvMsgBody;
    private TextView tvMsgTimeStatus;
    private ImageView ivMsgFooter;

    private SendWorkFlowViewHolder(View itemView) {
        super(itemView);
        tvMsgBody = (TextView) itemView.findViewById(R.id.tv_msg_body);
        tvMsgTimeStatus = (TextView) itemView.findViewById(R.id.tv_msg_time_status);
        ivMsgFooter = (ImageView) itemView.findViewById(R.id.iv_msg_footer);
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.chat_item_txt_right, parent, false);
        return new SendWorkFlowViewHolder(itemView);
    }

    /**
     * The content is cast to FlowMessage, so only messages whose content is a FlowMessage may be
     * routed to this holder.
     */
    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);
        tvMsgBody.setText(getBody());
        tvMsgTimeStatus.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        updateStatus(message);
        ivMsgFooter.setVisibility(msgLocation == MSG_END || msgLocation == MSG_SINGLE ? View.VISIBLE :View.INVISIBLE);
        tvMsgBody.setBackground(null);
        // Every occurrence of the literal @@_@@ marker is removed from the mobile content. The
        // result goes through MessageUtil.toHtml, and Html.fromHtml turns it into styled text.
        Spanned spanned = Html.fromHtml(MessageUtil.toHtml(((FlowMessage)message.getContent()).getMobileContent().replace("@@_@@","")));
        tvMsgBody.setText(spanned);
        // append adds a newline and a space after the rendered text, so the bubble ends with one
        // extra line.
        tvMsgBody.append("\n ");
    }

    /**
     * A null status, or any status besides the four below, gives no icon, which clears the icon of
     * a reused row. Bounds are then set to the icon's minimum size because setCompoundDrawables
     * draws with them as given.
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

        if (drawableStatus != null) {
            drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
        }
        tvMsgTimeStatus.setCompoundDrawables(null, null, drawableStatus, null);
    }
}
