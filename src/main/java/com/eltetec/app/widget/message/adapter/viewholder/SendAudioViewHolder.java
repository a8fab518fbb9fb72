/*
 * Renders an outgoing voice message as a right-aligned bubble with its duration, send time and a
 * delivery-status icon. A tap plays the local file when FileUtils.validFile accepts it against the
 * message's file size. Otherwise, a message already at the server or the peer asks the chat
 * manager to start receiving the file, and a failed send only shows a toast. playVoice keeps one
 * MediaPlayer per holder and drives the AnimationDrawable loaded at bind time, while updateStatus
 * maps the message status to the icon beside the time.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.base.utils.FileUtils;

import java.io.IOException;

public class SendAudioViewHolder extends BaseViewHolder {

    private ImageView ivVoice;
    private TextView tvMsgBody;
    private TextView tvMsgTimeStatus;
    private ImageView ivMsgFooter;
    private View container;

    /**
     * Created lazily by playVoice and set back to null once playback completes or preparation
     * fails.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Loaded anew on every bind; playVoice animates whichever instance the latest bind stored.
     */
    private AnimationDrawable animationDrawable;

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.chat_item_txt_right, parent, false);
        return new SendAudioViewHolder(itemView);
    }

    private SendAudioViewHolder(View itemView) {
        super(itemView);
        ivVoice = (ImageView) itemView.findViewById(R.id.iv_voice);
        tvMsgBody = (TextView) itemView.findViewById(R.id.tv_msg_body);
        tvMsgTimeStatus = (TextView) itemView.findViewById(R.id.tv_msg_time_status);
        ivMsgFooter = (ImageView) itemView.findViewById(R.id.iv_msg_footer);
        container = itemView.findViewById(R.id.chat_item_txt_right_rel);
    }

    @Override
    public void onBindMessage(GXMessage gxMessage, int msgLocation, GXConversationType type) {
        super.onBindMessage(gxMessage, msgLocation, type);

        ivVoice.setVisibility(View.VISIBLE);

        // The length is multiplied by 1000 before DateUtil.formatTime, so a length of 5 is passed
        // as 5000.
        int audioLength = gxMessage.getAudioMessageContent().getAudioLength();
        String body = DateUtil.formatTime(audioLength * 1000) + context.getString(R.string.msg_end_blank);
        tvMsgBody.setText(body);
        tvMsgTimeStatus.setText(DateUtil.dateToString(gxMessage.getMsgTime(), "HH:mm"));
        updateStatus(gxMessage);
        ivMsgFooter.setVisibility(msgLocation == MSG_END || msgLocation == MSG_SINGLE ? View.VISIBLE : View.INVISIBLE);

        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_play_voice_white);

        container.setOnClickListener(v -> {
            if (FileUtils.validFile(gxMessage.getFilePath(), gxMessage.getFileSize())) {
                playVoice(gxMessage.getFilePath());
            } else {
                String filePath;
                // Statuses other than the three named cases, such as Sending, make the tap do
                // nothing.
                switch (gxMessage.getStatus()) {
                    case SentToServer:
                    case SentToClient:
                        GXDownloadAttachment downloadAttachment = GXClient.getInstance().getChatManager()
                                .getDownloadAttachment(gxMessage.getMsgId());
                        // A download starts only when an attachment record exists and is not
                        // already Receiving, so a second tap during a download sends no new
                        // request.
                        if (downloadAttachment != null &&
                                GXDownLoadFileStatus.Receiving != downloadAttachment.getStatus()) {
                            filePath = GXClient.getInstance().getChatManager()
                                    .startReceiveFile(gxMessage.getMsgId());
                            // A returned path is stored on the message and the status icon is
                            // refreshed, but playback waits for the next tap; a null path shows a
                            // download-failure toast.
                            if (filePath != null) {
                                gxMessage.setFilePath(filePath);
                                updateStatus(gxMessage);
                            } else {
                                ToastUtil.showToast(context, "下载文件失败");
                            }
                        }
                        break;
                    case SendFailed:
                        ToastUtil.showToast(context, "无法播放语音文件");
                        break;
                }
            }
        });
    }

    /**
     * One MediaPlayer per holder is reused until playback completes or fails, then released.
     * reset() returns it to the idle state that setDataSource requires.
     */
    private void playVoice(final String path) {
        try {
            // The animation starts before the player is prepared, so the catch block must stop it
            // and restore the static icon.
            ivVoice.setBackground(animationDrawable);
            animationDrawable.start();
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous and runs on the thread that handled the click.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Releases the player that finished and clears the field only if it still points to
            // that same instance, then stops the animation.
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.release();
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
                animationDrawable.stop();
                ivVoice.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_record_status_white3));
            });

        } catch (IOException e) {
            e.printStackTrace();
            // Releasing and clearing the player here makes the next tap build a fresh one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            animationDrawable.stop();
            ivVoice.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_record_status_white3));
        }
    }

    /**
     * Statuses not matched below leave the drawable null, which removes the right-hand icon.
     */
    private void updateStatus(GXMessage msg) {
        Drawable drawableStatus = null;
        GXMessageStatus status = msg.getStatus();
        if (GXMessageStatus.Sending == status) {
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_sending_send);

        } else if (GXMessageStatus.SentToServer == status) {
            GXMessageStatus oldStatus = msg.getStatus();
            if (null != oldStatus && GXMessageStatus.SentToClient == oldStatus) {
                // 已经送达，如果再收到已发送仅去服务器的状态，不要修改表情状态
            } else {
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_c2s_send);
            }

        } else if (GXMessageStatus.SentToClient == status) {
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_c2c_send);

        } else if (GXMessageStatus.SendFailed == status) {
            drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_unsend);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this it would draw at zero size.
        if (null != drawableStatus) {
            drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
        }
        tvMsgTimeStatus.setCompoundDrawables(null, null, drawableStatus, null);
    }
}
