/*
 * Binds an incoming text message row. It chooses sender name and avatar visibility by chat type
 * and the message's position in a run, and shows the footer on MSG_END and MSG_SINGLE. It then
 * sets the bubble's top margin from whether the name is shown, and fills the body and time. Taps
 * on the avatar and long presses on the bubble go to handlers in BaseViewHolder.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.sys.ScreenUtil;

public class ReceiveTextViewHolder extends BaseViewHolder {
    //用于显示用户头像
    private ImageView ivSenderIcon;
    //用于显示标识符
    private ImageView ivMsgFooter;
    //显示发送人姓名
    private TextView tvSender;
    //显示聊天内容
    private TextView tvMsgBody;
    //显示时间
    private TextView tvMsgTime;
    /**
     * The bubble container; its LinearLayout margins are reset on each bind and it takes long
     * presses.
     */
    private View msgContainer;

    private ReceiveTextViewHolder(View itemView) {
        super(itemView);
        tvSender = itemView.findViewById(R.id.tv_sender);
        tvMsgBody = itemView.findViewById(R.id.tv_msg_body);
        tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
        ivSenderIcon = itemView.findViewById(R.id.iv_sender_icon);
        ivMsgFooter = itemView.findViewById(R.id.iv_msg_footer);
        msgContainer = itemView.findViewById(R.id.ll_msg_container);
    }

    /**
     * Returns the base type so the caller can pick a holder without knowing the concrete class.
     */
    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.chat_item_txt_left, parent, false);
        return new ReceiveTextViewHolder(v);
    }

    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);
        // In other chats: MSG_START name only, MSG_END avatar only, MSG_SINGLE both, otherwise
        // neither. INVISIBLE keeps the avatar column's width.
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

        // The footer keeps its space with INVISIBLE rather than GONE when hidden.
        ivMsgFooter.setVisibility(msgLocation == MSG_END || msgLocation == MSG_SINGLE ? View.VISIBLE : View.INVISIBLE);
        // Reads the visibility set just above, so it must come after that block; e.g. a group
        // MSG_START row shows the name and gets top margin 0, while a single chat hides it and
        // gets 8dp.
        int margin = tvSender.getVisibility() == View.VISIBLE ? 0 : ScreenUtil.dip2px(8);
        // The cast requires the bubble's parent in chat_item_txt_left to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgContainer.getLayoutParams();
        params.setMargins(0, margin, 0, ScreenUtil.dip2px(8));
        // The body text comes from BaseViewHolder rather than from the message directly.
        tvMsgBody.setText(getBody());
        tvMsgTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        ivSenderIcon.setOnClickListener(v -> senderIconClicked(message.getSenderId()));
        // Returning true consumes the long press, so no click follows it.
        msgContainer.setOnLongClickListener(v-> {longClicked(v); return true;});
    }
}
