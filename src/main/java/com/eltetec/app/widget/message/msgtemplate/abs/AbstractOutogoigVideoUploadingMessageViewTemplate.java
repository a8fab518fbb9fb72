/*
 * Renders a chat row for an outgoing video message that is uploading or failed, and follows its
 * progress and receipts. bindMessage registers this object (wrapped by UIListenerWrapper) for
 * message events as soon as it runs, before checking the content type. It then sets the thumbnail
 * and time, and maps the message status to an icon and progress. A Sending message reads its
 * upload attachment to show the bytes sent so far. Upload callbacks matching currentMsg update the
 * progress or, once the upload ends, unregister and refresh the adapter. Receipt and send-failure
 * callbacks refresh the list without unregistering. Download and incoming-message callbacks do
 * nothing.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

import java.util.List;

public abstract class AbstractOutogoigVideoUploadingMessageViewTemplate extends
        AbstractMessageViewHandler implements GXMessageListener {
    private View convertView;
    private TextView messageTime;
    private ImageView messageStatus;
    private ProgressBar uploadProgress;
    private TextView uploadProgressText;
    /**
     * Wrapper around this object, replaced on each bindMessage; destroy and the upload-end
     * callbacks remove only the current one.
     */
    private GXMessageListener messageListener;
    /**
     * Message from the latest bindMessage; every callback here compares ids with it before acting.
     */
    private GXMessage currentMsg = null;

    public AbstractOutogoigVideoUploadingMessageViewTemplate(
            View convertView, ChatMessageAdapter adapter) {

        this.adapter = adapter;
        this.convertView = convertView;
        dateTimeView = (TextView) this.convertView
                .findViewById(R.id.chat_datetime);

        messageTime = (TextView) this.convertView
                .findViewById(R.id.chat_item_photo_right_time);
        uploadProgress = (ProgressBar) this.convertView
                .findViewById(R.id.chat_item_photo_right_pd);
        messageStatus = (ImageView) this.convertView
                .findViewById(R.id.chat_item_photo_right_status);
        uploadProgressText = (TextView) this.convertView
                .findViewById(R.id.chat_item_photo_right_txtpro);
    }

    /**
     * Sending shows the sending icon with the bar reset to 0 and the percent text visible;
     * SendFailed shows the failed icon with the text hidden. Any other status leaves all three
     * views unchanged.
     */
    private void updateStatus(GXMessageStatus msgStatus) {
        switch (msgStatus) {
            case Sending:
                messageStatus.setVisibility(View.VISIBLE);
                messageStatus.setBackgroundResource(R.mipmap.exsys_msg_sending);
                uploadProgress.setProgress(0);
                uploadProgressText.setVisibility(View.VISIBLE);
                break;
            case SendFailed:
                messageStatus.setVisibility(View.VISIBLE);
                messageStatus.setBackgroundResource(R.mipmap.msg_unsend);
                uploadProgressText.setVisibility(View.GONE);
                uploadProgress.setProgress(0);
                break;
            default:
                break;
        }
    }

    /**
     * Whole-percent progress, truncated: 1,000,000 of 4,000,000 bytes gives 0.25, bar 25 and text
     * "25%". A null argument leaves the views as they are.
     */
    private void updateProgress(Long fileSize, Long sent) {
        if (fileSize != null && sent != null) {
            double pro = (double) sent / (double) fileSize;
            uploadProgressText.setVisibility(View.VISIBLE);
            uploadProgressText.setVisibility(View.VISIBLE);
            uploadProgress.setProgress((int) (pro * 100));
            uploadProgressText.setText((int) (pro * 100) + "%");
        }
    }

    @Override
    public void bindMessage(final GXMessage message, int position,
                            ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        currentMsg = message;
        messageListener = UIListenerWrapper.wrap(GXMessageListener.class,
                AbstractOutogoigVideoUploadingMessageViewTemplate.this);
        // Registration comes before the content check, so even non-video content stays subscribed
        // until destroy or an upload-end callback removes it.
        MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
        VideoMessage videoMessage = null;
        if (message.getContent() instanceof VideoMessage) {
            videoMessage = (VideoMessage) message.getContent();
        }
        if (videoMessage == null) {
            // Non-video content stops here, so no status, time or click listener is applied.
            return;
        }
        if (videoMessage.getImgSnapshot() != null) {
            uploadProgress.setBackground(new BitmapDrawable(getView()
                    .getResources(), BitmapUtil.createImageThumbnail(videoMessage.getImgSnapshot(), false)));
        } else {
            uploadProgress.setBackgroundResource(R.drawable.photo_default);
        }
        messageTime.setVisibility(View.VISIBLE);
        messageTime
                .setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex())
                        + DateUtil.dateToString(message.getMsgTime(),
                        "HH:mm"));
        // Any exception from the status mapping or attachment lookup is logged, and binding
        // continues so the click listener below is still set.
        try {
            switch (message.getStatus()) {
                case Sending:
                    // Sets the sending icon and a zero bar first; the real percent, if an
                    // attachment with a file exists, then overwrites the zero.
                    updateStatus(GXMessageStatus.Sending);
                    final GXUploadAttachment attachment = GXClient.getInstance()
                            .getChatManager()
                            .getGXUploadAttachment(
                                    message.getMsgId());
                    // Without an attachment the progress is left as is; the click listener is still set.
                    if (attachment == null) {
                        break;
                    }
                    if (attachment.getFile() != null) {
                        // The total is the local file's length and the done part is the
                        // attachment's send size, both in bytes.
                        updateProgress(attachment.getFile()
                                .length(),
                                attachment.getSendSize());

                    }
                    break;
                case SendFailed:
                    updateStatus(GXMessageStatus.SendFailed);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
        // Set on every path that reaches the end of the method, including after a caught
        // exception.
        uploadProgress.setOnClickListener(view -> clickVideoMsgView(message));
    }

    public abstract String appendExtraIndex();

    @Override
    public void destroy() {
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
    }

    @Override
    public View getView() {
        return convertView;
    }

    @Override
    public void onReceiveServerReceipt(GXMessage message) {
        // Skipped once the bound message already shows SentToClient, so a late server receipt does
        // not redraw a row that has gone past it.
        if (message.getMsgId().equals(currentMsg.getMsgId())
                && GXMessageStatus.SentToClient != currentMsg
                .getStatus()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReceiveClientReceipt(GXMessage message) {
        // Every client receipt for this message triggers a refresh.
        if (message.getMsgId().equals(currentMsg.getMsgId())) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSendFailed(GXMessage message) {
        // Ignored if the message already reached the server or the client, so a stale failure does
        // not redraw a delivered row.
        if (message.getMsgId().equals(currentMsg.getMsgId())
                && GXMessageStatus.SentToServer != currentMsg
                .getStatus()
                && GXMessageStatus.SentToClient != currentMsg
                .getStatus()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void transferDownloadCompleteInit(String fileMsgId) {

    }

    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile,
                                            long fileSize, long received) {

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
        // Success always unregisters and redraws, whatever the current status.
        if (currentMsg.getMsgId().equals(
                outgoingFile.getId())) {
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void transferUploadFailed(GXUploadAttachment outgoingFile) {
        // Same status guard as onSendFailed; when it fails, the listener stays registered.
        if (currentMsg.getMsgId().equals(
                outgoingFile.getId())
                && GXMessageStatus.SentToServer != currentMsg
                .getStatus()
                && GXMessageStatus.SentToClient != currentMsg
                .getStatus()) {
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void transferUploadCanceled(GXUploadAttachment outgoingFile) {
        // Uses the same guard as an upload failure, so a cancel after delivery keeps the listener
        // and leaves the row as it is.
        if (currentMsg.getMsgId().equals(
                outgoingFile.getId())
                && GXMessageStatus.SentToServer != currentMsg
                .getStatus()
                && GXMessageStatus.SentToClient != currentMsg
                .getStatus()) {

            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);

            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void transferUploadDataSending(GXUploadAttachment outgoingFile,
                                          long fileSize, long sent) {

        if (currentMsg.getMsgId().equals(
                outgoingFile.getId())) {
            // Order matters: updateStatus resets the bar to 0, so calling it after updateProgress
            // would erase the percent just set.
            updateStatus(GXMessageStatus.Sending);
            updateProgress(fileSize, sent);
        }
    }
}
