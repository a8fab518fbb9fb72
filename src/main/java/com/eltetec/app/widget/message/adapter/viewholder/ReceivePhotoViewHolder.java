/*
 * Binds an incoming photo row. It picks the avatar, the sender name, a bubble mask drawn as the
 * image's foreground and a start margin from the chat type and the message's position in a run. It
 * then shows the image from a local file path, else from embedded snapshot bytes, else a default
 * picture. A progress bar shows while this message's download attachment is Receiving, and tapping
 * the image calls showImage. View.setForeground needs API 23, hence the RequiresApi mark.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.PhotoMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.sys.ScreenUtil;

public class ReceivePhotoViewHolder extends BaseViewHolder {
    private TextView tvSender;//发送人姓名
    private ImageView ivHead;//头像
    private TextView tvTime;//时间
    private ImageView ivImage;//显示图片
    private ProgressBar progressBar;

    private ReceivePhotoViewHolder(View itemView) {
        super(itemView);
        ivHead = itemView.findViewById(R.id.iv_head);
        tvSender = itemView.findViewById(R.id.tv_sender);
        tvTime = itemView.findViewById(R.id.tv_time);
        ivImage = itemView.findViewById(R.id.iv_image);
        progressBar = itemView.findViewById(R.id.progressBar);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);
        // Stays 0 unless a case below sets the 10dp indent; e.g. a group MSG_SINGLE or MSG_END row
        // keeps 0, while MSG_START gets 10dp.
        int margin = 0;
        // The cast requires the image's parent in chat_item_photo_left to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivImage.getLayoutParams();
        // Hidden first so only the cases that want the name show it; a reused holder would
        // otherwise keep the last row's state.
        tvSender.setVisibility(View.GONE);
        // Single chat never shows the avatar. MSG_END drops the bubble mask and indents by 10dp;
        // other values use the left1 mask.
        if (type == GXConversationType.SingleChat) {
            ivHead.setVisibility(View.GONE);
            if (msgLocation == MSG_END) {
                ivImage.setForeground(null);
                margin = ScreenUtil.dip2px(10);
            } else {
                ivImage.setForeground(context.getDrawable(R.drawable.msg_image_left1));
            }
        }
        else {
            // In other chats the avatar defaults to INVISIBLE so its space is kept. MSG_END and
            // MSG_SINGLE show it, and MSG_START and MSG_SINGLE show the name. Each value has its own
            // mask.
            ivHead.setVisibility(View.INVISIBLE);
            if (msgLocation == MSG_START) {
                tvSender.setVisibility(View.VISIBLE);
                ivImage.setForeground(context.getDrawable(R.drawable.msg_image_left3));
                margin = ScreenUtil.dip2px(10);
            } else if (msgLocation == MSG_END) {
                ivHead.setVisibility(View.VISIBLE);
                ivImage.setForeground(context.getDrawable(R.drawable.msg_image_left2));
            } else if (msgLocation == MSG_SINGLE) {
                ivHead.setVisibility(View.VISIBLE);
                tvSender.setVisibility(View.VISIBLE);
                ivImage.setForeground(context.getDrawable(R.drawable.msg_image_left2));
            } else {
                ivImage.setForeground(null);
                margin = ScreenUtil.dip2px(10);
            }
            // Runs for every non-single position, even when the avatar stays invisible.
            setSenderIcon(ivHead);

            tvSender.setText(getSenderName());
        }
        // Applied on every bind so a reused holder drops an indent left from an earlier row.
        params.setMarginStart(margin);

        // With no photo content the bind ends here; the image, progress bar, time and click
        // handler keep their earlier state.
        PhotoMessage photoMessage = message.getPhotoMessageContent();
        if (photoMessage == null) {
            return;
        }
        // Order of preference: local file path first, then snapshot bytes, then the default
        // picture.
        if (!TextUtils.isEmpty(photoMessage.getFilePath())) {
            displayImageScale(ivImage, photoMessage.getFilePath());
        } else if (photoMessage.getImgSnapshot() != null) {
            // Decodes the whole snapshot array into a bitmap before scaling it into the view.
            Bitmap bitmap = BitmapFactory.decodeByteArray(photoMessage.getImgSnapshot(), 0,
                    photoMessage.getImgSnapshot().length);
            displayImageScale(ivImage,bitmap);
        } else {
            ivImage.setImageResource(R.drawable.photo_default);
        }

        //设置进度条显示
        progressBar.setVisibility(View.GONE);
        // Only Receiving shows the bar; Pause, failure, completion and a missing record all leave
        // it hidden.
        GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
        if (attachment != null && attachment.getStatus() == GXDownLoadFileStatus.Receiving) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Time is shown as hours and minutes only.
        tvTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        ivImage.setOnClickListener(v -> showImage());
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.chat_item_photo_left, parent, false);
        return new ReceivePhotoViewHolder(v);
    }
}
