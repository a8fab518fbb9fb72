/*
 * Binds an outgoing video message into a right-side chat row that reuses the photo layout: the
 * snapshot image, a play badge, the send time with a status icon, and a progress spinner.
 * onBindMessage sets the foreground and padding from the row position, then reads the content as a
 * VideoMessage. It shows the play icon and the snapshot, then sets the spinner from the send
 * status and the attachment download state. A tap on the image calls the inherited playVideo.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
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
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.sys.ScreenUtil;

public class SendVideoViewHolder extends BaseViewHolder {

    private TextView messageTime;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ImageView ivPlay;

    private SendVideoViewHolder(View itemView) {
        super(itemView);
        messageTime = (TextView) itemView.findViewById(R.id.tv_time_status);
        imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.chat_item_photo_right, parent, false);
        return new SendVideoViewHolder(itemView);
    }

    /**
     * RequiresApi M because View.setForeground is available only from API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);


        // Start and center rows lose the overlay and get 10dp of right padding. End and single
        // rows get the overlay with no padding. Both values are set on every bind, so a reused row
        // never keeps its old look.
        if (msgLocation == MSG_START || msgLocation == MSG_CENTER) {
            imageView.setForeground(null);
            imageView.setPadding(0, 0, ScreenUtil.dip2px(10), 0);
        } else {
            imageView.setForeground(context.getDrawable(R.drawable.msg_image_foreground));
            imageView.setPadding(0, 0, 0, 0);
        }


        VideoMessage videoMessage = (VideoMessage) message.getContent();
        if (videoMessage == null) {
            return;
        }
        // The play badge is set visible on each bind that has content. A null snapshot shows the
        // photo_default placeholder instead of a decoded frame.
        ivPlay.setVisibility(View.VISIBLE);
        if (videoMessage.getImgSnapshot() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(videoMessage.getImgSnapshot(), 0, videoMessage.getImgSnapshot().length);
            displayImageScale(imageView, bitmap);
        } else {
            imageView.setImageResource(R.drawable.photo_default);
        }

        // The spinner is reset before the status switch. The Sending case, or a download in
        // Receiving state, turns it back on.
        progressBar.setVisibility(View.GONE);

        Drawable drawableStatus = null;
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

        // Bounds are set to the icon's minimum size because setCompoundDrawables draws with the
        // bounds the drawable already has.
        if (drawableStatus != null) {
            drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
        }
        // A null attachment means no download is tracked for this message id, so the spinner stays
        // as the status set it.
        GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
        if (attachment != null && attachment.getStatus() == GXDownLoadFileStatus.Receiving) {
            progressBar.setVisibility(View.VISIBLE);
        }
        messageTime.setCompoundDrawables(null, null, drawableStatus, null);
        messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        imageView.setOnClickListener(v->{
            playVideo();
        });
    }
}
