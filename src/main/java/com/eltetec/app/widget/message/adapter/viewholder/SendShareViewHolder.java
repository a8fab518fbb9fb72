/*
 * Binds an outgoing share message into a right-side chat row: a title, a description, a thumbnail,
 * a tinted footer, and the send time with a status icon. build inflates chat_item_send_share and
 * returns the concrete holder type. onBindMessage runs the base bind and stops unless the content
 * is a ShareMessage. It then fills the texts and the thumbnail and sets the footer by row
 * position. Last, it calls updateStatus, which puts the status icon at the end of the time text.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.eltetec.android.model.msg.ShareMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;

/**
 * 发送图文分享消息
 */
public class SendShareViewHolder extends BaseViewHolder {

    private TextView tvTitle;
    private TextView tvDes;
    private TextView tvTimeStatue;
    private ImageView ivNewsPhoto;
    private ImageView ivMsgFooter;

    private SendShareViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvDes = (TextView) itemView.findViewById(R.id.tv_des);
        tvTimeStatue = (TextView) itemView.findViewById(R.id.tv_time_status);
        ivNewsPhoto = (ImageView) itemView.findViewById(R.id.iv_news_photo);
        ivMsgFooter = (ImageView) itemView.findViewById(R.id.iv_msg_footer);

    }

    public static SendShareViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_item_send_share, parent, false);
        return new SendShareViewHolder(view);
    }

    /**
     * The title comes from the message's own text, and the description comes from the share
     * content's text. The thumbnail bytes are read through getShareMessageContent.
     */
    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);

        ShareMessage shareMessage = null;
        if (message.getContent() instanceof ShareMessage) {
            shareMessage = (ShareMessage) message.getContent();
        }
        if (shareMessage == null) {
            return;
        }
        tvTitle.setText(message.getText());
        tvTimeStatue.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        tvDes.setText(shareMessage.getContent());

        byte[] thumbnail = message.getShareMessageContent().getImgSnapshot();
        // A null or empty thumbnail falls back to the icon_news resource. A non-empty array is
        // decoded whole, from offset 0 to its length.
        if (thumbnail != null && thumbnail.length > 0) {
            Bitmap bmp = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            ivNewsPhoto.setImageBitmap(bmp);
        } else {
            ivNewsPhoto.setImageResource(R.mipmap.icon_news);
        }

        // MSG_END or MSG_SINGLE shows the footer. It is decoded and tinted with msg_receive on each
        // bind. INVISIBLE keeps its space so the bubble does not shift.
        if (msgLocation == MSG_END || msgLocation == MSG_SINGLE) {
            ivMsgFooter.setVisibility(View.VISIBLE);
            Bitmap footer = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_msg_send_footer);
            footer = BitmapUtil.createColorBitmap(footer, ContextCompat.getColor(context, R.color.msg_receive));
            ivMsgFooter.setImageBitmap(footer);
        } else {
            ivMsgFooter.setVisibility(View.INVISIBLE);
        }

        updateStatus(message);
    }

    /**
     * Picks the icon by comparing the status with ==, so a null status matches no branch and
     * leaves the icon null. Sending, SentToServer, SentToClient and SendFailed are the only
     * statuses that can set an icon. Passing a null end drawable to setCompoundDrawables clears
     * any icon left by a previous bind.
     */
    private void updateStatus(GXMessage msg) {
        Drawable drawableStatus = null;
        GXMessageStatus status = msg.getStatus();
        if (GXMessageStatus.Sending == status) {
            // 发送中
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_sending);
        } else if (GXMessageStatus.SentToServer == status) {
            // 已发送至服务器
            GXMessageStatus oldStatus = msg.getStatus();
            if (oldStatus == null || GXMessageStatus.SentToClient != oldStatus) {
                // 已读消息不再重置为C2S的状态
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_c2s);
            }
        } else if (GXMessageStatus.SentToClient == status) {
            // 已发送至客户端
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_c2c);
        } else if (GXMessageStatus.SendFailed == status) {
            // 发送失败
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_unsend);
        }

        // setCompoundDrawables draws each drawable with the bounds it already has, so they are set
        // to its minimum size. For example, an icon with a minimum size of 36x36 gets bounds
        // 0,0,36,36.
        if (drawableStatus != null) {
            drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
        }
        tvTimeStatue.setCompoundDrawables(null, null, drawableStatus, null);
    }
}
