/*
 * Displays one received video message as a chat row. The snapshot bytes become a thumbnail drawn
 * as the progress bar's background, and there is optional sender info plus a time with an optional
 * prefix. A tap goes to clickVideoMsgView and registers this handler for client events;
 * bindMessage also registers it when the attachment is already Receiving. Progress callbacks for
 * currentMsg show a percentage. Completion or failure hides the progress and unregisters the
 * handler, and destroy unregisters it too.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXDownLoadFileStatus;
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

/***
 * 显示发来的视频
 *
 */
public abstract class AbstractVideoReceivedMessageViewHandler extends AbstractMessageViewHandler implements GXMessageListener {

    private View convertView;

    private ChatMessageAdapter adapter;

    // 消息发送人
    private TextView senderName;

    // 消息发送人头像
    private ImageView senderIcon;

    // 消息发送时间
    private TextView messageTime;

    // 下载进度 百分比
    private TextView downloadProgressText;

    // 下载进度图片
    private ProgressBar downloadProgress;

    // 下载显示的布局
    private FrameLayout clickLayout;

    // 消息
    private GXMessage currentMsg;

    /**
     * Wrapped once in the constructor, so every add and remove across binds, callbacks and destroy
     * uses this same instance.
     */
    private GXMessageListener downloadFileListener;

    public AbstractVideoReceivedMessageViewHandler(ChatMessageAdapter adapter) {

        super();

        convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_video_left, null);
        this.adapter = adapter;
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        senderName = (TextView) convertView.findViewById(R.id.chat_item_photo_left_name);
        messageTime = (TextView) convertView.findViewById(R.id.chat_item_photo_left_time);
        senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_photo_left_icon);
        downloadProgressText = (TextView) convertView.findViewById(R.id.chat_item_photo_left_txtpro);
        downloadProgress = (ProgressBar) convertView.findViewById(R.id.chat_item_photo_left_pd);
        clickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_photo_left_click);

        downloadFileListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
    }

    @Override
    public View getView() {
        return this.convertView;
    }

    @Override
    public void bindMessage(final GXMessage message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        // Every download callback filters on this message's id.
        this.currentMsg = message;

        if(isShowSender()){
            senderIcon.setVisibility(View.VISIBLE);
            senderIcon.setOnClickListener(new IconClickImp(message));
            senderName.setVisibility(View.VISIBLE);
            String name=this.getSenderName(message, position, adapter);
            senderName.setText(name == null ? "" : name);
            this.getSenderIcon(message, position, adapter, senderIcon);
        }else{
            senderIcon.setVisibility(View.GONE);
            senderName.setVisibility(View.GONE);
        }

        messageTime.setVisibility(View.VISIBLE);
        // With an empty prefix and a time of 09:30, this shows "09:30".
        messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex()) + DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

        // 如果下载中，显示进度
        try {
            GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
            // The listener is registered only when a download is already running, so later
            // progress events keep updating this row after it is bound again; the current sizes
            // are shown right away.
            if (null != attachment && attachment.getStatus() == GXDownLoadFileStatus.Receiving) {
                MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
                GXDownloadAttachment downloadFile = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
                updateProgress(downloadFile.getSize(), downloadFile.getDownSize());
            } else {
                // With no running download, the percentage text is hidden and the bar reset to 0.
                downloadProgressText.setVisibility(View.GONE);
                downloadProgress.setProgress(0);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
        // Only VideoMessage content sets a thumbnail; other content keeps whatever background the
        // bar had before.
        if (message.getContent() instanceof VideoMessage) {
            VideoMessage videoMessage = (VideoMessage) message.getContent();
            byte[] img = videoMessage.getImgSnapshot();
            downloadProgress.setBackground(new BitmapDrawable(getView().getResources(), BitmapUtil.createImageThumbnail(img, false)));
        }

        // Registering after clickVideoMsgView lets progress and completion of a download started
        // by the tap reach this row.
        clickLayout.setOnClickListener(v -> {
            clickVideoMsgView(message);

            MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
        });
    }

    @Override
    public void destroy() {
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
    }

    /**
     * Skips when either size is null. Otherwise it shows the bar and the text, for example 2500 of
     * 10000 bytes gives 0.25, shown as progress 25 and "25%".
     */
    private void updateProgress(Long fileSize, Long sent) {
        if (null == fileSize || null == sent) {
            return;
        }
        double progress = ((double) sent / (double) fileSize);
        downloadProgressText.setVisibility(View.VISIBLE);

        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress((int) (progress * 100));
        downloadProgressText.setText((int) (progress * 100) + "%");
    }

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
    public void onSendFailed(GXMessage msg) {
    }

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

    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
        // Stores the downloaded path on the bound message, unregisters, and clears the progress
        // display.
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            this.currentMsg.setFilePath(downloadFile.getFilePath());
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
            downloadProgressText.setVisibility(View.GONE);
            downloadProgress.setProgress(0);
        }
    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
        // A failed download clears the progress display and unregisters, but leaves the file path
        // unchanged.
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
            downloadProgressText.setVisibility(View.GONE);
            downloadProgress.setProgress(0);
        }
    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {
        // Progress events for other messages are ignored; matching ones are turned into a
        // percentage by updateProgress.
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            updateProgress(fileSize, received);
        }
    }

    /**
     * Text put before the HH:mm time; an empty or null value adds nothing.
     */
    public abstract String appendExtraIndex();

    public abstract boolean isShowSender();

    public abstract String getSenderName(GXMessage message, int position, ChatMessageAdapter cvMsglistAdapter);

    public abstract void getSenderIcon(GXMessage message, int position, ChatMessageAdapter cvMsglistAdapter, ImageView holderImg);

}
