/*
 * Displays one outgoing voice message as a chat row. The constructor inflates the right-side voice
 * layout once, and bindMessage fills it for a message. It also subscribes the row to client
 * message events through a UIListenerWrapper, and to the adapter's shared VoicePlayer under the
 * message id. Tapping plays the local file if it checks out against the stored size; otherwise it
 * starts a download, and the download-complete callback then plays it. Send, receipt, upload and
 * download callbacks match ids against currentMsg. rebindMessage and destroy use the message kept
 * in the click layout's tag to unsubscribe from the player, and destroy also removes the message
 * listener.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.voice.VoiceAnimator;
import com.eltetec.app.utils.voice.VoicePlayer;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.base.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSentVoiceMessageViewTemplate extends AbstractMessageViewHandler implements VoicePlayer.PlayEventListener, GXMessageListener {

    /**
     * Kept so the row can reach the shared VoicePlayer and call notifyDataSetChanged after
     * delivery events.
     */
    private ChatMessageAdapter adapter;

    private View convertView;

    // 消息发送时间
    private TextView messageTime;

    // 语音时长
    private TextView voiceLen;

    // 消息状态图标
    private ImageView messageStatus;

    private RelativeLayout clickLayout;

    /**
     * The image the VoiceAnimator animates; bindMessage resets its background to record_3 as the
     * idle frame.
     */
    private ImageView progress;

    /**
     * Shown while the message is Sending, or while its upload attachment still reports SENDING.
     */
    private ProgressBar progressBar;

    private VoiceAnimator voiceAnimator;

    public AbstractSentVoiceMessageViewTemplate(ChatMessageAdapter adapter) {
        this.adapter = adapter;

        // Inflated once per template with no parent; getView hands back this same view for every
        // message bound.
        convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_record_right, null);

        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        progress = ((ImageView) convertView.findViewById(R.id.chat_item_record_right_progress));
        messageTime = ((TextView) convertView.findViewById(R.id.chat_item_record_right_time));
        voiceLen = ((TextView) convertView.findViewById(R.id.chat_item_record_right_seconds));
        messageStatus = ((ImageView) convertView.findViewById(R.id.chat_item_record_right_status));
        clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_record_right_rel);
        progressBar = ((ProgressBar) convertView.findViewById(R.id.chat_item_record_right_time_load));
        voiceAnimator = new VoiceAnimator(adapter.getActivity(), progress);
    }

    /**
     * Text put before the HH:mm time; an empty or null value adds nothing, so the time reads like
     * "14:05".
     */
    public abstract String appendExtraIndex();

    @Override
    public void bindMessage(final GXMessage message, final int position, final ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        currentMsg = message;
        // The wrapped instance is stored so destroy removes the same object that was registered
        // here.
        messageListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
        MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
        this.progress.setBackgroundResource(R.drawable.record_3);
        messageTime.setVisibility(View.VISIBLE);
        messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex()) + DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

        // The audio length comes from the adapter's message at this position, not from the message
        // passed in; if there is none, binding stops here, with no status, click handler or player
        // listener set.
        GXMessage m = adapter.getMessage(position);
        if (null == m) {
            return;
        }
        Integer len = m.getAudioMessageContent().getAudioLength();
        if (null != len) {
            // A length of 7 is shown as 7" and a null length as a single space.
            voiceLen.setText(len + "\"");
        } else {
            voiceLen.setText(" ");
        }

        updateStatus(message.getStatus(), message.getMsgId());

        // The tag records the bound message so rebindMessage and destroy know which id to
        // unsubscribe from the player.
        clickLayout.setTag(message);
        clickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The local file is played only when FileUtils.validFile accepts its path and
                    // size; anything else goes to the download branch.
                    if (FileUtils.validFile(message.getFilePath(), message.getFileSize())) {
                        // 播放
                        List<String> messageIds = new ArrayList<>();
                        messageIds.add(message.getMsgId());
                        playVoice(messageIds);
                    } else {
                        // 下载
                        switch (message.getStatus()) {
                            case SentToServer:
                            case SentToClient:
                                // Downloads only for messages that reached the server or the peer;
                                // a tap while the attachment is already Receiving does nothing, so
                                // no second download starts.
                                GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
                                if (GXDownLoadFileStatus.Receiving != attachment.getStatus()) {
                                    String filePath = GXClient.getInstance().getChatManager().startReceiveFile(message.getMsgId());
                                    if (filePath != null) {
                                        // Remembered so transferDownloadComplete plays
                                        // automatically only for a download started by this tap.
                                        currentDownloadVoiceFilepath = filePath;
                                        message.setFilePath(filePath);
                                        currentMsg.setFilePath(filePath);
                                        updateStatus(message.getStatus(), message.getMsgId());
                                    } else {
                                        ToastUtil.showToast(AbstractSentVoiceMessageViewTemplate.this.activity, "下载文件失败");
                                    }
                                }
                                break;
                            case SendFailed:
                                ToastUtil.showToast(AbstractSentVoiceMessageViewTemplate.this.activity, "无法播放语音文件");
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Removed and then added under this message id, so the player reports start and stop for
        // this message to onPlayEvent.
        adapter.getVoicePlayer().removePlayEventListener(message.getMsgId(), this);
        adapter.getVoicePlayer().addPlayEventListener(message.getMsgId(), this);
    }

    /**
     * Hands the ids to the shared player; failures are only logged, and the user sees nothing.
     */
    private void playVoice(List<String> messageIds) {
        try {
            adapter.getVoicePlayer().startPlay(messageIds);
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    @Override
    public void rebindMessage(GXMessage message, int position, ChatMessageAdapter adapter) {
        // The animation is stopped and the old message's player listener removed before the
        // superclass rebinds, so a playing clip does not keep animating the new row.
        voiceAnimator.stop();
        GXMessage old = (GXMessage) clickLayout.getTag();
        if (null != old) {
            adapter.getVoicePlayer().removePlayEventListener(old.getMsgId(), this);
        }

        super.rebindMessage(message, position, adapter);
    }

    /**
     * Sending shows the bar and the sending icon. SentToServer and SentToClient pick the c2s or
     * c2c icon and show the bar only while the upload is SENDING. SendFailed hides the bar and
     * shows the unsent icon. Any other status leaves the views as they are, and errors are logged.
     */
    private void updateStatus(GXMessageStatus status, String msgId) {
        try {
            int id;
            switch (status) {
                case Sending:
                    progressBar.setVisibility(View.VISIBLE);
                    messageStatus.setImageResource(R.mipmap.exsys_msg_sending);
                    break;
                case SentToServer:
                case SentToClient:
                    if (status == GXMessageStatus.SentToServer) {
                        id = R.mipmap.exsys_msg_c2s;
                    } else {
                        id = R.mipmap.exsys_msg_c2c;
                    }
                    messageStatus.setImageResource(id);

                    GXUploadAttachment uploadAttachment = GXClient.getInstance().getChatManager().getGXUploadAttachment(msgId);
                    if (null != uploadAttachment && uploadAttachment.getStatus() == GXUploadFileStatus.SENDING) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case SendFailed:
                    progressBar.setVisibility(View.GONE);
                    messageStatus.setImageResource(R.mipmap.msg_unsend);
                    break;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    @Override
    public void destroy() {
        voiceAnimator.stop();

        // Uses the tagged message, which is set only when bindMessage got past the audio-length
        // check.
        GXMessage message = (GXMessage) clickLayout.getTag();
        if (null != message) {
            adapter.getVoicePlayer().removePlayEventListener(message.getMsgId(), this);
        }

        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
    }

    @Override
    public View getView() {
        return this.convertView;
    }

    /**
     * Any event other than EVENT_START_PLAY, such as a stop, halts the animation.
     */
    @Override
    public void onPlayEvent(String messageId, int eventType) {
        // 0 表示开始播放
        if (eventType == VoicePlayer.EVENT_START_PLAY) {
            voiceAnimator.start();
        } else {
            voiceAnimator.stop();
        }

    }

    /**
     * The message last bound; every client callback below compares its id with this message's id.
     */
    private GXMessage currentMsg;

    /**
     * Set only by a tap-triggered download and compared with the finished file's path.
     */
    private String currentDownloadVoiceFilepath;

    private GXMessageListener messageListener;


    @Override
    public void onReceiveServerReceipt(GXMessage message) {
        // A receipt for this row's message triggers a delayed full redraw, which rebinds the row
        // with its new status.
        if (message.getMsgId().equals(currentMsg.getMsgId())) {
            notifView();
        }
    }

    @Override
    public void onReceiveClientReceipt(GXMessage message) {
        if (message.getMsgId().equals(currentMsg.getMsgId())) {
            notifView();
        }
    }

    @Override
    public void onSendFailed(GXMessage message) {
        if (message.getMsgId().equals(currentMsg.getMsgId())) {
            // A failure that arrives after the message already reached the server or the peer is
            // ignored, so the row keeps its delivered icon.
            if (!(GXMessageStatus.SentToServer == currentMsg.getStatus()) && !(GXMessageStatus.SentToClient == currentMsg.getStatus())) {
                notifView();
            }
        }
    }

    /**
     * Posts to the main looper after 1000 ms and redraws the whole adapter, so callbacks from any
     * thread end with a UI-thread refresh.
     */
    private void notifView() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                AbstractSentVoiceMessageViewTemplate.this.adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onReceiveMessage(GXMessage message) {
    }

    @Override
    public void onReceiveSynchronizeMessage(GXMessage message) {
    }

    @Override
    public void onSendingMessage(GXMessage message) {
    }

    @Override
    public void onReceivedOfflineMessages(List<GXMessage> offlineMessage) {
    }

    @Override
    public void transferUploadComplete(GXUploadAttachment outgoingFile) {
        // Upload completion and upload failure both refresh the row only when the attachment id
        // equals this message id.
        if (currentMsg.getMsgId().equals(outgoingFile.getId())) {
            notifView();
        }
    }

    @Override
    public void transferUploadFailed(GXUploadAttachment outgoingFile) {
        if (currentMsg.getMsgId().equals(outgoingFile.getId())) {
            notifView();
        }
    }

    @Override
    public void transferUploadCanceled(GXUploadAttachment outgoingFile) {
    }

    @Override
    public void transferUploadDataSending(GXUploadAttachment outgoingFile, long fileSize, long sent) {
    }

    @Override
    public void transferDownloadCompleteInit(String fileMsgId) {
    }

    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
        // The status icon is refreshed first. Playback then starts only if the finished file path
        // equals the one saved by this row's tap, so downloads started elsewhere finish without
        // playing.
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            updateStatus(currentMsg.getStatus(), currentMsg.getMsgId());

            List<String> messageIds = new ArrayList<>();
            messageIds.add(downloadFile.getId());
            if (null != currentDownloadVoiceFilepath && null != downloadFile.getFilePath() && currentDownloadVoiceFilepath.equals(downloadFile.getFilePath())) {
                playVoice(messageIds);
            }
        }
    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
        // A failed download for this message redraws the list one second later.
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            notifView();
        }
    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {
    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {
    }

}
