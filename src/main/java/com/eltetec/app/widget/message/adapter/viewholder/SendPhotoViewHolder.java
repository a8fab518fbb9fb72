/*
 * Binds an outgoing image message into a right-side chat row: the picture, the send time with a
 * status icon, a progress spinner, and a tap handler that shows the image. build inflates
 * chat_item_photo_right. onBindMessage first sets the foreground and padding from the row
 * position, then stops if there is no photo content. Otherwise it picks the image source, the
 * status icon and the spinner state. The spinner shows while the message is still sending, or
 * while the chat manager reports the attachment download as Receiving.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 发送图片消息
 */
public class SendPhotoViewHolder extends BaseViewHolder {

    private TextView messageTime;
    private ImageView imageView;
    private ProgressBar progressBar;

    private SendPhotoViewHolder(View itemView) {
        super(itemView);
        messageTime = (TextView) itemView.findViewById(R.id.tv_time_status);
        imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.chat_item_photo_right, parent, false);
        return new SendPhotoViewHolder(itemView);
    }

    /**
     * RequiresApi M because View.setForeground on an ImageView is available only from API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);

        // MSG_START or MSG_CENTER drops the overlay and adds 10dp right padding. Every other value
        // restores the overlay with zero padding. Both branches set both, so a reused holder never
        // keeps the previous look.
        if (msgLocation == MSG_START || msgLocation == MSG_CENTER) {
            imageView.setForeground(null);
            imageView.setPadding(0, 0, ScreenUtil.dip2px(10), 0);
        } else {
            imageView.setForeground(context.getDrawable(R.drawable.msg_image_foreground));
            imageView.setPadding(0, 0, 0, 0);
        }

        // With no photo content, only the position styling above is applied; the image, time and
        // status keep their earlier values.
        PhotoMessage photoMessage = message.getPhotoMessageContent();
        if (photoMessage == null) {
            return;
        }
        // The image source is chosen in order: a non-empty local file path first, then the decoded
        // in-memory snapshot, then the photo_default placeholder.
        if (!TextUtils.isEmpty(photoMessage.getFilePath())) {
            displayImageScale(imageView, photoMessage.getFilePath());
        } else {
            if (photoMessage.getImgSnapshot() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(photoMessage.getImgSnapshot(), 0, photoMessage.getImgSnapshot().length);
                displayImageScale(imageView, bitmap);
            } else {
                imageView.setImageResource(R.drawable.photo_default);
            }
        }

        // The spinner is hidden first so a reused row starts without one. The Sending case and the
        // download check below may turn it back on.
        progressBar.setVisibility(View.GONE);
        Drawable drawableStatus = null;
        // Any status besides these four leaves no icon, which clears an icon left by an earlier
        // bind.
        switch (message.getStatus()) {
            case SentToServer:
                // 发送到服务器
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_white_status_c2s);
                break;
            case SentToClient:
                // 发送到客户端
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_white_status_c2c);
                break;
            case Sending:
                // 发送中
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_sending);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case SendFailed:
                // 发送失败
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_unsend);
                break;
        }
        // Bounds are set to the icon's minimum size because setCompoundDrawables uses a drawable's
        // bounds exactly as it finds them.
        if (drawableStatus != null) {
            drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
        }
        // The chat manager is queried by message id on every bind. A null result means no download
        // is tracked, so the spinner stays as the status set it.
        GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
        if (attachment != null && attachment.getStatus() == GXDownLoadFileStatus.Receiving) {
            progressBar.setVisibility(View.VISIBLE);
        }
        messageTime.setCompoundDrawables(null, null, drawableStatus, null);
        messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

        // A tap calls the inherited showImage. The listener is replaced on each bind.
        imageView.setOnClickListener(v ->{
            showImage();
        });
    }
}
