/*
 * Binds an incoming voice message row. onBindMessage sets sender name and icon visibility from the
 * conversation type and run position, shows the duration and time, and shows a dot for unplayed
 * audio. Tapping the bubble plays a valid local file, plays a finished download, or starts a
 * download, and playVoice drives the animation and the MediaPlayer created during binding. When
 * playback completes, the animation stops and an unplayed message is marked read both on the
 * message and through the chat manager.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.sys.ScreenUtil;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.GXAudioUtil;

import java.io.IOException;

public class ReceiveAudioViewHolder extends BaseViewHolder {

    private ImageView ivVoice;
    private TextView tvMsgBody;
    private TextView tvMsgTime;
    private ImageView ivMsgFooter;
    private ImageView ivSenderIcon;
    private TextView tvSender;
    private View alertDot;
    /**
     * Fetched again on every bind and shared by playVoice and the completion listener.
     */
    private AnimationDrawable animationDrawable;
    private View container;
    /**
     * One player per holder, replaced on each bind.
     */
    private MediaPlayer mediaPlayer;
    private View msgContainer;

    /**
     * Instances are created only through build.
     */
    private ReceiveAudioViewHolder(View itemView) {
        super(itemView);
        ivVoice = (ImageView) itemView.findViewById(R.id.iv_voice);
        tvMsgBody = (TextView) itemView.findViewById(R.id.tv_msg_body);
        tvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
        ivMsgFooter = (ImageView) itemView.findViewById(R.id.iv_msg_footer);
        ivSenderIcon = (ImageView) itemView.findViewById(R.id.iv_sender_icon);
        tvSender = (TextView) itemView.findViewById(R.id.tv_sender);
        alertDot = itemView.findViewById(R.id.alert_dot);
        msgContainer = itemView.findViewById(R.id.ll_msg_container);
        container = itemView.findViewById(R.id.fl_container);
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches the row itself.
     */
    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parant) {
        View itemView = inflater.inflate(R.layout.chat_item_txt_left, parant,false);
        return new ReceiveAudioViewHolder(itemView);
    }

    @Override
    public void onBindMessage(GXMessage message, int msgLocationType, GXConversationType conversationType) {
        super.onBindMessage(message, msgLocationType, conversationType);
        // In single chats the sender name and icon are hidden with GONE and take no space.
        if (conversationType != GXConversationType.SingleChat) {
            if (msgLocationType == MSG_START) {  //对方头部消息
                tvSender.setVisibility(View.VISIBLE);
                ivSenderIcon.setVisibility(View.INVISIBLE);
            } else if (msgLocationType == MSG_END) {  //对方尾部消息
                tvSender.setVisibility(View.GONE);
                ivSenderIcon.setVisibility(View.VISIBLE);
            } else if (msgLocationType == MSG_SINGLE) {  //对方单条消息
                tvSender.setVisibility(View.VISIBLE);
                ivSenderIcon.setVisibility(View.VISIBLE);
            } else {
                tvSender.setVisibility(View.GONE);
                ivSenderIcon.setVisibility(View.INVISIBLE);
            }
            // In group chats the name and icon are always filled, even when hidden, so a recycled
            // row never shows stale values.
            tvSender.setText(getSenderName());
            setSenderIcon(ivSenderIcon);
        } else {
            tvSender.setVisibility(View.GONE);
            ivSenderIcon.setVisibility(View.GONE);
        }

        ivMsgFooter.setVisibility(msgLocationType == MSG_END || msgLocationType == MSG_SINGLE ? View.VISIBLE : View.INVISIBLE);
        // The top margin is 0 when the sender name shows above the bubble, and 8dp otherwise.
        int top = tvSender.getVisibility() == View.VISIBLE ? 0 : ScreenUtil.dip2px(8);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) msgContainer.getLayoutParams();
        layoutParams.setMargins(0, top, 0, ScreenUtil.dip2px(8));
        ivVoice.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.anim_play_voice_gray);

        // The length is multiplied by 1000 before formatting, so 5 becomes 5000.
        int audioLength = message.getAudioMessageContent().getAudioLength();
        String body = DateUtil.formatTime(audioLength * 1000) + context.getString(R.string.msg_end_blank);
        tvMsgBody.setText(body);
        tvMsgTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        // The dot shows whenever the played flag differs from the read marker.
        alertDot.setVisibility(message.getIsPlayed() != GXAudioUtil.read() ? View.VISIBLE : View.GONE);

        container.setOnClickListener(v -> {
            if (FileUtils.validFile(message.getFilePath(), message.getFileSize())) {
                playVoice(message.getFilePath());
            } else {
                GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
                if (attachment != null && attachment.getStatus() == GXDownLoadFileStatus.Received) {
                    playVoice(attachment.getFilePath());
                }else if (attachment == null || attachment.getStatus() != GXDownLoadFileStatus.Receiving){
                    String fPath = GXClient.getInstance().getChatManager().startReceiveFile(message.getMsgId());
                    if (fPath == null) {
                        ToastUtil.showToast(context, "下载文件失败");
                    }
                }
            }
        });

        // A player left from an earlier bind is released if it is idle, and then a new player is
        // created for this message.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> {
            animationDrawable.stop();
            ivVoice.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_record_status_gray3));
            // The read mark is updated on the message and in storage only on the first completed
            // play.
            if (message.getIsPlayed() == GXAudioUtil.unRead()) {
                message.setIsPlayed(GXAudioUtil.read());
                GXClient.getInstance().getChatManager().updateVoiceMessageReadMark(message.getMsgId(), GXAudioUtil.read());
            }
        });

        ivSenderIcon.setOnClickListener(v -> senderIconClicked(message.getSenderId()));
    }


    /**
     * reset() lets the same player take a new source on each tap, and prepare() runs
     * synchronously; an IOException stops the animation and restores the static icon.
     */
    private void playVoice(String filePath) {
        try {
            ivVoice.setBackground(animationDrawable);
            animationDrawable.start();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            animationDrawable.stop();
            ivVoice.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_record_status_gray3));

        }
    }
}
