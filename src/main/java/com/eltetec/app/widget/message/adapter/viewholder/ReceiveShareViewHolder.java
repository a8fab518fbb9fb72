/*
 * Binds an incoming shared-link message row. First it sets sender name, avatar and footer
 * visibility from the chat type and the message's position in a run. Then, when the content is a
 * ShareMessage, it fills the title from the message text, the description from the share content,
 * the time, and a thumbnail from snapshot bytes or a default news icon. The visibility steps run
 * before the content check, so they apply whatever the content is.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.ShareMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;

/**
 * 分享链接消息
 *
 */

public class ReceiveShareViewHolder extends BaseViewHolder {
    //用于显示用户头像
    private ImageView ivSenderIcon;
    //用于显示标题
    private TextView tvTitle;
    //用于显示内容
    private TextView tvDes;
    //用于显示时间
    private TextView tvTime;
    //用于显示标识符
    private ImageView ivMsgFooter;
    //用于显示缩略图
    private ImageView ivNewsPhoto;
    //显示发送人姓名
    private TextView tvSender;

    /**
     * Looks up each child once so binds of this reused holder only update them.
     */
    private ReceiveShareViewHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDes = itemView.findViewById(R.id.tv_des);
        tvTime = itemView.findViewById(R.id.tv_time);
        ivNewsPhoto = itemView.findViewById(R.id.iv_news_photo);
        ivMsgFooter = itemView.findViewById(R.id.iv_msg_footer);
        tvSender = itemView.findViewById(R.id.tv_sender);
        ivSenderIcon = itemView.findViewById(R.id.iv_sender_icon);
    }

    /**
     * attachToRoot is false: the list adds the returned row view itself.
     */
    public static ReceiveShareViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.chat_item_receive_share,
                parent, false);
        return new ReceiveShareViewHolder(v);
    }

    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);
        // In other chats: MSG_START shows the name only, MSG_END the avatar only, MSG_SINGLE both,
        // otherwise neither. Single chat hides both outright.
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
        // Runs for every chat type, so the name text is set even in single chat, where the view is
        // hidden.
        tvSender.setText(getSenderName());
        // The footer shows only for MSG_END and MSG_SINGLE.
        ivMsgFooter.setVisibility(msgLocation == MSG_END || msgLocation == MSG_SINGLE ? View.VISIBLE : View.INVISIBLE);
        // Stays null for other or null content, which ends the bind below with the text views left
        // as last bound.
        ShareMessage shareMessage = null;
        if (message.getContent() instanceof ShareMessage)
            shareMessage = (ShareMessage) message.getContent();

        if (shareMessage == null) {
            return;
        }
        // The title comes from the message's own text, while the description comes from the share
        // content.
        tvTitle.setText(message.getText());
        tvTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        tvDes.setText(shareMessage.getContent());
        // Only non-empty snapshot bytes are decoded; null or empty uses icon_news.
        byte[] thumbnail = message.getShareMessageContent().getImgSnapshot();
        if (thumbnail != null && thumbnail.length > 0) {
            Bitmap bmp = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            ivNewsPhoto.setImageBitmap(bmp);
        } else {
            ivNewsPhoto.setImageResource(R.mipmap.icon_news);
        }
    }
}
