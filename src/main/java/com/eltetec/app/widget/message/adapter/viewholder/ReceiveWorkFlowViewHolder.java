/*
 * Renders a received workflow message as a left-aligned text bubble. In group chats the sender
 * name and avatar depend on where the message sits in its run; in single chats both are removed.
 * The top margin then follows the name's visibility. The mobile content is stripped of the "@@_@@"
 * marker, turned into HTML by MessageUtil.toHtml and rendered with Html.fromHtml. Taps on the
 * avatar pass the sender id to senderIconClicked.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.FlowMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.utils.sys.ScreenUtil;

public class ReceiveWorkFlowViewHolder extends BaseViewHolder {

    private TextView tvSender;
    private TextView tvMsgBody;
    private TextView tvMsgTime;
    private ImageView ivSenderIcon;
    private ImageView ivMsgFooter;
    private View msgContainer;

    private ReceiveWorkFlowViewHolder(View itemView) {
        super(itemView);
        tvSender = (TextView) itemView.findViewById(R.id.tv_sender);
        tvMsgBody = (TextView) itemView.findViewById(R.id.tv_msg_body);
        tvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
        ivSenderIcon = (ImageView) itemView.findViewById(R.id.iv_sender_icon);
        ivMsgFooter = (ImageView) itemView.findViewById(R.id.iv_msg_footer);
        msgContainer = itemView.findViewById(R.id.ll_msg_container);
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.chat_item_txt_left, parent, false);
        return new ReceiveWorkFlowViewHolder(itemView);
    }

    @Override
    public void onBindMessage(GXMessage gxMessage, int msgLocation, GXConversationType type) {
        super.onBindMessage(gxMessage, msgLocation, type);
        // Group rows show the name at MSG_START and MSG_SINGLE and the avatar at MSG_END and
        // MSG_SINGLE; a hidden avatar stays INVISIBLE so its column keeps its width.
        if (type != GXConversationType.SingleChat) {
            if (msgLocation == MSG_START) {
                tvSender.setVisibility(View.VISIBLE);
                ivSenderIcon.setVisibility(View.INVISIBLE);
            } else if (msgLocation == MSG_END) {
                tvSender.setVisibility(View.GONE);
                ivSenderIcon.setVisibility(View.VISIBLE);
            } else if (msgLocation == MSG_SINGLE) {
                tvSender.setVisibility(View.VISIBLE);
                ivSenderIcon.setVisibility(View.VISIBLE);
            } else {
                tvSender.setVisibility(View.GONE);
                ivSenderIcon.setVisibility(View.INVISIBLE);
            }
            tvSender.setText(getSenderName());
            setSenderIcon(ivSenderIcon);
        } else {
            tvSender.setVisibility(View.GONE);
            ivSenderIcon.setVisibility(View.GONE);
        }

        // Only MSG_END and MSG_SINGLE show the footer; other positions keep its space as INVISIBLE.
        ivMsgFooter.setVisibility(msgLocation == MSG_END || msgLocation ==  MSG_SINGLE?View.VISIBLE:View.INVISIBLE);
        tvMsgBody.setBackground(null);

        // Reads the visibility chosen above, so it must come after those branches: a group
        // MSG_START row gets 0 and a single-chat row gets 8dp.
        int topMargin = tvSender.getVisibility() == View.VISIBLE ? 0 : ScreenUtil.dip2px(8);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) msgContainer.getLayoutParams();
        layoutParams.setMargins( 0, topMargin, 0, ScreenUtil.dip2px(8));

        // Requires the content to be a FlowMessage whose mobile content is non-null, because the
        // cast and the replace run without checks.
        Spanned msgContent = Html.fromHtml(MessageUtil.toHtml(((FlowMessage) gxMessage.getContent()).getMobileContent().replace("@@_@@","")));
        tvMsgBody.setText(msgContent);
        // Appended after the spanned text, so the body always ends with an extra line holding one
        // space.
        tvMsgBody.append("\n ");
        tvMsgTime.setText(DateUtil.dateToString(gxMessage.getMsgTime(), "HH:mm"));

        // In single chats the avatar is GONE, so this listener only takes effect in groups.
        ivSenderIcon.setOnClickListener(v -> senderIconClicked(gxMessage.getSenderId()));
    }
}
