/*
 * Shows a voice message received from someone else and handles playing it or downloading it first.
 * The constructor inflates the left-hand record layout once and keeps its views. bindMessage fills
 * those views from the adapter's message and the chat manager's download attachment, and it wires
 * a click that either plays the clip or starts receiving the file. Download progress arrives
 * through the GXMessageListener callbacks, registered while the status is in progress, and a
 * finished download plays at once if this row started it. Play events from the adapter's shared
 * VoicePlayer drive the animation and the played flag, and rebindMessage and destroy remove those
 * listeners.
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

/**
 * 收到别人语音消息
 * 
 */
public abstract class AbstractVoiceReceivedMessageViewHandler extends AbstractMessageViewHandler implements VoicePlayer.PlayEventListener, GXMessageListener {
    /**
     * Root row view, inflated once in the constructor and returned by getView for every message
     * this handler binds.
     */
    private View convertView;

    private TextView senderName;
    private ImageView senderIcon;
    private TextView isRead;
    private TextView messageTime;
    private ImageView progress;
    private TextView voiceLen;
    private RelativeLayout clickLayout;
    private ChatMessageAdapter adapter;
    private ProgressBar loadingIndicator;
    private VoiceAnimator voiceAnimator;
    /**
     * Wrapped form of this handler, used to register for download events. bindMessage recreates it
     * each time, so destroy unregisters whichever instance is held at that moment.
     */
    private GXMessageListener downloadFileListener;
    /**
     * Path returned by startReceiveFile when a tap on this row began a download. It stays null
     * until then. transferDownloadComplete plays the clip automatically only when the finished
     * file's path equals it.
     */
    private String currentDownloadVoiceFilepath = null;
    /**
     * Message from the latest bindMessage. The download callbacks compare incoming attachment ids
     * against it, so they expect bindMessage to have run first.
     */
    private GXMessage currentMsg;

    /**
     * Writes the status onto the current message's own download attachment, so a null audio
     * content or attachment there throws. The three in-progress states (init,
     * NeedDownloadFromOtherIm, Receiving) show the spinner and register the download listener.
     */
    private void updateDownloadStatus(GXDownLoadFileStatus fileStatus) {
        this.currentMsg.getAudioMessageContent().getDownloadAttachment().setStatus(fileStatus);
        switch (fileStatus) {
            case init:
                loadingIndicator.setVisibility(View.VISIBLE);
                MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
                break;
            case NeedDownloadFromOtherIm:
                loadingIndicator.setVisibility(View.VISIBLE);
                MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
                break;
            case Receiving:
                loadingIndicator.setVisibility(View.VISIBLE);
                MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
                break;
            // Received and every other status only hide the spinner; the download listener stays
            // registered.
            default:
                loadingIndicator.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Binds in a fixed order: sender, play icon, length, unread mark, download status, then time,
     * click handler and play listener. Each early return skips the steps after it, leaving those
     * views as they were on the recycled row.
     */
    @Override
    public void bindMessage(final GXMessage message, final int position, final ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        this.currentMsg = message;
        this.downloadFileListener = UIListenerWrapper.wrap(GXMessageListener.class, AbstractVoiceReceivedMessageViewHandler.this);
        try {
            // The subclass decides whether the avatar and name appear; when it says no, both are
            // hidden instead of left over from an earlier bind.
            if (isShowSender()) {
                senderIcon.setVisibility(View.VISIBLE);
                senderIcon.setOnClickListener(new AbstractMessageViewHandler.IconClickImp(message));
                senderName.setVisibility(View.VISIBLE);
                String name = getSenderName(message, position, adapter);
                senderName.setText(name == null ? "" : name);
                getSenderIcon(message, position, adapter, senderIcon);
            } else {
                senderIcon.setVisibility(View.GONE);
                senderName.setVisibility(View.GONE);
            }
            progress.setBackgroundResource(R.drawable.record_3);
            // Length and played flag are read from the adapter's copy at this position, not from
            // the message parameter.
            GXMessage m = adapter.getMessage(position);
            if (m == null) {
                return;
            }
            // A length of 5 shows 5", while a null or non-positive length shows a single space.
            Integer len = m.getAudioMessageContent().getAudioLength();
            if (len != null && len > 0) {
                voiceLen.setText(len + "\"");
            } else {
                voiceLen.setText(" ");
            }
            // The unread marker is hidden once the played flag matches VoicePlayer.read(), which
            // onPlayEvent sets when playback starts.
            Integer read = m.getIsPlayed();
            if (read == VoicePlayer.read()) {
                isRead.setVisibility(View.GONE);
            } else {
                isRead.setVisibility(View.VISIBLE);
            }
            // The status comes from the chat manager's attachment for this id and is then copied
            // onto the message's own attachment by updateDownloadStatus. With no attachment, the
            // time, click handler and play listener are never set.
            GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
            if (attachment == null) {
                return;
            }
            updateDownloadStatus(attachment.getStatus());

            messageTime.setVisibility(View.VISIBLE);
            // The subclass prefix goes before the time, and a null or empty prefix adds nothing,
            // so 14:05 shows as "14:05".
            messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex()) + DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
            // The tag carries the message into the click handler, and rebindMessage and destroy
            // read it back to unregister the play listener for that id.
            clickLayout.setTag(message);
            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A file whose path and size pass validFile is played at once. Otherwise a
                    // download starts, but only when the adapter copy's attachment reports
                    // Received; any other status makes the tap do nothing.
                    try {
                        GXMessage mi = (GXMessage) view.getTag();
                        if (mi == null) {
                            return;
                        }
                        if (FileUtils.validFile(mi.getFilePath(), mi.getFileSize())) {
                            // The id list the adapter returns for this message's position is
                            // handed to the shared player.
                            List<String> messageIds = adapter.getIncomingVoiceMessageIds(adapter.getPosition(mi.getMsgId()));
                            adapter.getVoicePlayer().startPlay(messageIds);
                        } else {
                            if (m.getAudioMessageContent().getDownloadAttachment() == null) {
                                return;
                            }
                            if (m.getAudioMessageContent().getDownloadAttachment().getStatus() == GXDownLoadFileStatus.Received) {
                                // startReceiveFile returns the target path, or null on failure,
                                // which shows a toast. The path is stored on the field and on both
                                // message objects, so completion can be matched and later
                                // validFile checks use the new location.
                                String fPath = GXClient.getInstance().getChatManager().startReceiveFile(mi.getMsgId());
                                if (fPath != null) {
                                    currentDownloadVoiceFilepath = fPath;
                                    message.setFilePath(fPath);
                                    currentMsg.setFilePath(fPath);
                                    updateDownloadStatus(GXDownLoadFileStatus.Receiving);
                                } else {
                                    ToastUtil.showToast(activity, "下载文件失败");
                                }
                            }
                        }

                    } catch (Exception e) {
                        Logger.e(e.getMessage(), e);
                    }
                }
            });
            // Runs on every bind of this id, so any registration from an earlier bind is removed
            // before this handler is added again.
            adapter.getVoicePlayer().removePlayEventListener(message.getMsgId(), this);
            adapter.getVoicePlayer().addPlayEventListener(message.getMsgId(), this);
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Inflates the row with no parent. dateTimeView is a field of the base handler. The animator
     * drives the progress image that bindMessage resets to its static frame.
     */
    public AbstractVoiceReceivedMessageViewHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_record_left, null);
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        senderName = (TextView) convertView.findViewById(R.id.chat_item_record_left_name);
        senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_record_left_icon);
        isRead = (TextView) convertView.findViewById(R.id.chat_item_record_left_isread);
        progress = (ImageView) convertView.findViewById(R.id.chat_item_record_left_progress);
        messageTime = (TextView) convertView.findViewById(R.id.chat_item_record_left_time);
        voiceLen = (TextView) convertView.findViewById(R.id.chat_item_record_left_seconds);
        clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_record_left_wid_rel);
        loadingIndicator = (ProgressBar) convertView.findViewById(R.id.chat_item_record_left_time_load);
        voiceAnimator = new VoiceAnimator(adapter.getActivity(), progress);
    }

    /**
     * Adds the id to the list only when the local file passes validFile, so only files that can be
     * played are queued.
     */
    private void apendCtVoice(GXMessage m, List<String> messageIds) {
        if (FileUtils.validFile(m.getFilePath(), m.getFileSize())) {
            messageIds.add(m.getMsgId());
        }
    }

    /**
     * Stops the animation and drops the play listener of the previously tagged message before the
     * superclass rebinds, so this row no longer reacts to events for the old id.
     */
    @Override
    public void rebindMessage(final GXMessage message, final int position, final ChatMessageAdapter adapter) {
        voiceAnimator.stop();
        GXMessage old = (GXMessage) clickLayout.getTag();
        if (old != null) {
            adapter.getVoicePlayer().removePlayEventListener(old.getMsgId(), this);
        }
        super.rebindMessage(message, position, adapter);
    }

    /**
     * Releases all three hooks this handler holds: the animation, the play listener for the tagged
     * message, and the download listener.
     */
    @Override
    public void destroy() {
        voiceAnimator.stop();
        GXMessage message = (GXMessage) clickLayout.getTag();
        if (message != null) {
            adapter.getVoicePlayer().removePlayEventListener(message.getMsgId(), this);
        }
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
    }

    @Override
    public View getView() {
        return convertView;
    }

    /**
     * A start event animates the icon, hides the unread mark and sets the played flag on the
     * adapter's copy when the chat manager knows the id. Every other event type only stops the
     * animation.
     */
    @Override
    public void onPlayEvent(String messageId, int eventType) {
        if (eventType == VoicePlayer.EVENT_START_PLAY) {
            voiceAnimator.start();
            isRead.setVisibility(View.GONE);
            GXMessage message = GXClient.getInstance().getChatManager().getMessage(messageId);
            if (message != null) {
                adapter.getMessage(messageId).setIsPlayed(VoicePlayer.read());
            }
        } else {
            voiceAnimator.stop();
        }
    }

    /**
     * Starts the player with the given ids; a failure is logged rather than thrown, so a download
     * callback never sees it.
     */
    private void playVoice(List<String> messageIds) {
        try {
            adapter.getVoicePlayer().startPlay(messageIds);
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Decides whether bindMessage shows the sender's avatar and name.
     */
    public abstract boolean isShowSender();

    /**
     * The returned name is shown as the sender label, with null shown as empty text.
     */
    public abstract String getSenderName(final GXMessage message, final int position, final ChatMessageAdapter adapter);

    /**
     * Loads the sender's avatar into the given view.
     */
    public abstract void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView icon);

    /**
     * Only the two download outcome callbacks further down have bodies; message, receipt, upload
     * and progress events are ignored.
     */
    @Override
    public void onReceiveMessage(GXMessage message) {

    }

    @Override
    public void onReceiveSynchronizeMessage(GXMessage message) {

    }

    @Override
    public void onReceiveServerReceipt(GXMessage message) {

    }

    @Override
    public void onSendingMessage(GXMessage message) {

    }

    @Override
    public void onSendFailed(GXMessage message) {

    }

    /**
     * Text put before the time; null or empty adds nothing.
     */
    public abstract String appendExtraIndex();

    @Override
    public void onReceiveClientReceipt(GXMessage message) {

    }

    @Override
    public void onReceivedOfflineMessages(List<GXMessage> offlineMessage) {

    }

    @Override
    public void transferUploadComplete(GXUploadAttachment outgoingFile) {

    }

    @Override
    public void transferUploadFailed(GXUploadAttachment outgoingFile) {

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

    /**
     * The listener hears every download, so the id check keeps other messages from touching this
     * row. The audio length is copied from the chat manager into the adapter's copy so the next
     * bind shows it.
     */
    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            GXMessage message = GXClient.getInstance().getChatManager().getMessage(downloadFile.getId());
            if (message != null) {
                Integer len = message.getAudioMessageContent().getAudioLength();
                GXMessage m = adapter.getMessage(downloadFile.getId());
                if (m != null && len != null) {
                    adapter.getMessage(downloadFile.getId()).getAudioMessageContent().setAudioLength(len);
                }
            }
            updateDownloadStatus(GXDownLoadFileStatus.Received);
            List<String> messageIds = new ArrayList<String>();
            messageIds.add(downloadFile.getId());
            // The clip plays only when the finished path matches the path recorded by this row's
            // tap, so downloads begun elsewhere do not start playback.
            if (currentDownloadVoiceFilepath != null && downloadFile.getFilePath() != null
                    && currentDownloadVoiceFilepath.equals(downloadFile.getFilePath())) {
                playVoice(messageIds);
            }
        }
    }

    /**
     * A failed download of the bound message schedules a list refresh; the row itself is not
     * changed here.
     */
    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            notifView();
        }
    }

    /**
     * Posting to the main looper lets this run from any thread. After 1000 ms the adapter is told
     * its data changed, so the list redraws its rows.
     */
    private void notifView() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {

    }
}
