/*
 * Renders a received video message as a left-aligned picture bubble. build inflates
 * chat_item_photo_left and the private constructor caches its views. onBindMessage then picks the
 * avatar, the sender-name visibility, the bubble foreground and the start margin from the
 * conversation type and the message's position in its run. It shows the decoded snapshot or a
 * default picture, and shows the progress bar only while the chat manager reports the attachment
 * as Receiving. Taps on the picture go to playVideo.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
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
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.sys.ScreenUtil;

public class ReceiveVideoViewHolder extends BaseViewHolder {

    private ImageView ivHead;
    private TextView tvSender;
    private TextView tvTime;
    private ImageView ivImage;
    private ProgressBar progressBar;
    private ImageView ivPlay;

    private ReceiveVideoViewHolder(View itemView) {
        super(itemView);
        ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
        tvSender = (TextView) itemView.findViewById(R.id.tv_sender);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
    }

    /**
     * View.setForeground on a view that is not a FrameLayout exists only from API 23, which is why
     * this bind requires M.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindMessage(final GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);

        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) ivImage.getLayoutParams();
        // Starts at 0 on every bind and is always applied below, so a recycled row never keeps the
        // margin of an earlier message.
        int startMargin = 0;
        // Hidden by default; only group rows at MSG_START or MSG_SINGLE turn the sender name back
        // on.
        tvSender.setVisibility(View.GONE);
        if (type == GXConversationType.SingleChat) {
            ivHead.setVisibility(View.GONE);
            // Only MSG_END drops the bubble foreground and gets the 10dp start margin here;
            // every other position uses msg_image_left1.
            if (msgLocation == MSG_END) {
                ivImage.setForeground(null);
                startMargin = ScreenUtil.dip2px(10);
            } else {
                ivImage.setForeground(context.getDrawable(R.drawable.msg_image_left1));
            }
        } else {
            // INVISIBLE keeps the avatar's space so group bubbles stay aligned; MSG_END and
            // MSG_SINGLE then make it visible. For example, a group message at MSG_START gets the
            // name, no avatar, msg_image_left3 and a 10dp margin.
            ivHead.setVisibility(View.INVISIBLE);
            if (msgLocation == MSG_START) {
                tvSender.setVisibility(View.VISIBLE);
                ivImage.setForeground(context.getDrawable(R.drawable.msg_image_left3));
                startMargin = ScreenUtil.dip2px(10);
            } else if (msgLocation == MSG_END) {
                ivHead.setVisibility(View.VISIBLE);
                ivImage.setForeground(context.getDrawable(R.drawable.msg_image_left2));
            } else if (msgLocation == MSG_SINGLE) {
                ivHead.setVisibility(View.VISIBLE);
                tvSender.setVisibility(View.VISIBLE);
                ivImage.setForeground(context.getDrawable(R.drawable.msg_image_left2));
            } else {
                ivImage.setForeground(null);
                startMargin = ScreenUtil.dip2px(10);
            }
            setSenderIcon(ivHead);
            tvSender.setText(getSenderName());
        }
        imageLayoutParams.setMarginStart(startMargin);

        VideoMessage videoMessage = (VideoMessage) message.getContent();
        // Without video content the bind stops here, after the layout is set but before the
        // snapshot, progress, time and click handling.
        if (videoMessage == null) {
            return;
        }
        ivPlay.setVisibility(View.VISIBLE);
        // The snapshot bytes are decoded in full on every bind; with no bytes the photo_default
        // placeholder is shown instead.
        if (videoMessage.getImgSnapshot() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(videoMessage.getImgSnapshot(), 0, videoMessage.getImgSnapshot().length);
            displayImageScale(ivImage, bitmap);
        } else {
            ivImage.setImageResource(R.drawable.photo_default);
        }

        // Hidden first so that only an attachment record whose status is Receiving shows the
        // spinner; when there is no record it stays hidden.
        progressBar.setVisibility(View.GONE);
        GXDownloadAttachment downloadAttachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
        if (downloadAttachment != null) {
            GXDownLoadFileStatus status = downloadAttachment.getStatus();
            if (status == GXDownLoadFileStatus.Receiving) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        tvTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

        // Set again on every bind, replacing the listener that a recycled holder had.
        ivImage.setOnClickListener(v -> playVideo());
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.chat_item_photo_left, parent, false);
        return new ReceiveVideoViewHolder(itemView);
    }
}
