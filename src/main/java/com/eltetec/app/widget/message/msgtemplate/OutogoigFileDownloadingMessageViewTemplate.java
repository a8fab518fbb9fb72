/*
 * Handles outgoing file messages that are already sent but have no valid local copy, and drives
 * their download. accept claims FILE messages sent to the server or to the client whose path and
 * size FileUtils.validFile rejects. Each handler binds the name, size, time and a status icon, and
 * turns the start button into a start, pause or continue control for the chat manager's download.
 * The download status is copied onto the message's attachment, and the click handler later reads
 * it back. Progress and end events arrive through a wrapped DownloadFileListener registered with
 * MessageUtil. Completion or failure unregisters that listener and refreshes the adapter one
 * second later.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.listener.DownloadFileListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.FileMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractMessageViewHandler;
import com.eltetec.base.file.download.DownloadFile;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

public class OutogoigFileDownloadingMessageViewTemplate implements MessageViewTemplate {
    
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        // Every handler gets its own right-aligned file row, inflated with a null root.
        View view = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_file_right, null);
        return new FileDownloadMessageViewHandler(view, adapter);
    }
    
    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        boolean acceptState = false;
        // All three conditions must hold: content type FILE, outgoing direction, and status
        // SentToServer or SentToClient.
        if (message.getMessageContentType() == GXMessageContentType.FILE
                && GXMessageWay.Outgoing == message.getWay()
                && (GXMessageStatus.SentToServer == message.getStatus() || GXMessageStatus.SentToClient == message
                        .getStatus())) {
            acceptState = true;
        }
        if (!acceptState) {
            return false;
        }
        // Accepts only when the local file fails FileUtils.validFile for the recorded path and
        // size. Once the file validates, this template stops matching that message.
        return FileUtils.validFile(message.getFilePath(),message.getFileSize( ))? false:true;
    }
    
    /**
     * Implements DownloadFileListener so that download events for the bound message update this
     * row.
     */
    private class FileDownloadMessageViewHandler extends AbstractMessageViewHandler implements
            DownloadFileListener {
        private View convertView;
        private ImageView fileIcon;
        private TextView messageBody;
        private TextView messageTime;
        private ImageView messageStatus;
        private LinearLayout clickLayout;
        private TextView startButton;
        private TextView fileSize;
        private ProgressBar downloadProgressBar;
        private ChatMessageAdapter adapter;
        /**
         * A new wrapped listener is created on every bind. It is registered only when a download
         * is in progress or started, and removed on destroy or when a transfer ends.
         */
        private DownloadFileListener downloadFileListener;
        /**
         * The message of the last bind. Every transfer callback dereferences it, so callbacks must
         * not arrive before bindMessage.
         */
        private GXMessage currentMsg = null;

        private FileDownloadMessageViewHandler(View convertView, ChatMessageAdapter adapter) {
            this.convertView = convertView;
            this.adapter = adapter;
            dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
            fileIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_right_fileicon);
            messageBody = (TextView) convertView.findViewById(R.id.chat_item_file_right_msgcount);
            messageTime = (TextView) convertView.findViewById(R.id.chat_item_file_right_time);
            messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_file_right_status);
            startButton = (TextView) convertView.findViewById(R.id.chat_item_file_right_start);
            fileSize = (TextView) convertView.findViewById(R.id.chat_item_file_right_size);
            downloadProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.chat_item_file_right_progress_bar);
            clickLayout = (LinearLayout) convertView.findViewById(R.id.file_right_lin);
        }

        
        public void transferCompleteInit(String messageId) {
        }

        /**
         * Stores the status on the message's attachment only when the message has file content,
         * then sets the button label and progress bar to match. Only the Receiving status shows
         * the bar.
         */
        private void updateDownloadStatus(final GXMessage message, GXDownLoadFileStatus status) {
            if (message.getFileMessageContent() != null) {
                message.getFileMessageContent().getDownloadAttachment().setStatus(status);
            }
            switch (status) {
                case NeedDownloadFromOtherIm:
                    startButton.setText("文件正在同步中");
                    downloadProgressBar.setVisibility(View.GONE);
                    break;
                case init:
                // init and Received share the same "download now" label.
                case Received:
                    startButton.setText("文件不存在,现在下载");
                    downloadProgressBar.setVisibility(View.GONE);
                    break;
                case Receiving:
                    startButton.setText("暂停下载");
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    break;
                case Pause:
                    startButton.setText("继续下载");
                    downloadProgressBar.setVisibility(View.GONE);
                    break;
                case ReceiveFailed:
                    startButton.setText("文件下载失败");
                    downloadProgressBar.setVisibility(View.GONE);
                    break;

                // Other statuses leave the button and bar exactly as they were.
                default:
                    break;
            }
        }

        /**
         * Either size being null leaves the bar unchanged.
         */
        private void updateProgress(Long totalSize, Long receivedSize) {
            if (totalSize == null || receivedSize == null) {
                return;
            }
            // A total of zero counts as finished, which also avoids dividing by zero.
            if (totalSize == 0) {
                downloadProgressBar.setProgress(100);
            } else {
                // The sizes are multiplied as longs before the int cast, so large files do not
                // overflow. For example, 512 received of 2048 gives 51200 / 2048 = 25.
                downloadProgressBar.setProgress((int) (receivedSize * 100 / totalSize));
            }
        }

        @Override
        public void destroy() {
            // Unregisters the listener from the most recent bind.
            MessageUtil.removeDownloadFileListener(GXClient.getInstance(), downloadFileListener);
        }

        @Override
        public void bindMessage(final GXMessage message, int position, ChatMessageAdapter adapter) {
            super.bindMessage(message, position, adapter);
            // currentMsg is set before any listener can be registered, so callbacks compare
            // against this message.
            currentMsg = message;
            final FileMessage fileMessage = message.getFileMessageContent();
            downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
            // Falls back to the message text when there is no file content.
            messageBody.setText(fileMessage == null ? message.getText() : fileMessage
                    .getFileName());
            fileSize.setText(FileUtils.FormetFileSize(message.getFileSize()));
            messageTime.setVisibility(View.VISIBLE);
            messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
            messageStatus.setVisibility(View.VISIBLE);
            // The status icon is set only for SentToServer and SentToClient. These are the only
            // statuses accept admits.
            switch (message.getStatus()) {
                case SentToServer:
                    messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2s);
                    break;
                case SentToClient:
                    messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2c);
                    break;
                default:
                    break;
            }
            try {
                if (fileMessage != null) {
                    fileIcon.setBackgroundResource(FileUtils.getMimeBgType(fileMessage.getMimeType()));
                    // The attachment is fetched fresh from the chat manager by message id. Passing
                    // its status to updateDownloadStatus copies that status onto the message's own
                    // attachment, which the click handler reads.
                    final GXDownloadAttachment dfProperties = GXClient.getInstance().getChatManager()
                            .getDownloadAttachment(message.getMsgId());
                    if (dfProperties != null) {
                        switch (dfProperties.getStatus()) {
                            case NeedDownloadFromOtherIm:
                                updateDownloadStatus(message,
                                        GXDownLoadFileStatus.NeedDownloadFromOtherIm);
                                break;
                            case init:
                            // init is stored as Received, so later clicks treat it as ready to
                            // start.
                            case Received:
                                updateDownloadStatus(message, GXDownLoadFileStatus.Received);
                                break;
                            case Receiving:
                                // A rebind during a download registers the new listener again and
                                // restores the current progress from the attachment's downloaded
                                // size.
                                MessageUtil.addDownloadFileListener(GXClient.getInstance(),
                                        downloadFileListener);
                                updateDownloadStatus(message, GXDownLoadFileStatus.Receiving);
                                updateProgress(message.getFileMessageContent().getFileSize(),
                                        dfProperties.getDownSize());
                                break;
                            case Pause:
                                updateDownloadStatus(message, GXDownLoadFileStatus.Pause);
                                break;
                            case ReceiveFailed:
                                updateDownloadStatus(message, GXDownLoadFileStatus.ReceiveFailed);
                                break;
                            default:
                                break;
                        }

                    } else {
                        // No attachment record means the download has not started, so the row
                        // offers a download.
                        updateDownloadStatus(message, GXDownLoadFileStatus.Received);
                    }

                } else {
                    // With no file content, only the label changes, because updateDownloadStatus
                    // has no attachment to write to.
                    updateDownloadStatus(message, GXDownLoadFileStatus.Received);
                }
                // The click acts on the status last written to the message's attachment, so each
                // tap moves the button to the next state.
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            GXDownloadAttachment dfProperties = message.getFileMessageContent().getDownloadAttachment();
                            if (dfProperties != null) {
                                switch (dfProperties.getStatus()) {
                                    case NeedDownloadFromOtherIm:
                                    	ToastUtil.showToast(activity, "文件正在同步中");
                                        break;
                                    case init:
                                    case Received:
                                    // Starting returns the local path, or null on failure. On
                                    // success the path is stored on the message before the
                                    // listener is registered, so later checks see it.
                                    case ReceiveFailed:
                                        String filePath = GXClient.getInstance().getChatManager()
                                                .startReceiveFile(dfProperties.getId());
                                        if (filePath != null) {
                                            message.setFilePath(filePath);
                                            MessageUtil.addDownloadFileListener(GXClient.getInstance(), downloadFileListener);
                                            updateDownloadStatus(message, GXDownLoadFileStatus.Receiving);
                                        } else {
                                        	ToastUtil.showToast(activity, "下载文件失败");
                                        }
                                        break;
                                    case Receiving:
                                        // Pausing is done here and shown immediately, without
                                        // waiting for a callback.
                                        GXClient.getInstance().getChatManager().pauseReceiveFile(dfProperties.getId());
                                        updateDownloadStatus(message, GXDownLoadFileStatus.Pause);
                                        break;
                                    case Pause:
                                        // Continuing registers the listener and shows progress
                                        // only when the chat manager reports success. Otherwise a
                                        // failure toast is shown.
                                        if (GXClient.getInstance().getChatManager().continueReceiveFile(dfProperties.getId())) {
                                            MessageUtil.addDownloadFileListener(GXClient.getInstance(), downloadFileListener);
                                            updateDownloadStatus(message, GXDownLoadFileStatus.Receiving);
                                            updateProgress(message.getFileMessageContent().getFileSize(), dfProperties.getDownSize());
                                        } else {
                                        	ToastUtil.showToast(activity, "下载文件失败");
                                        }
                                        break;
                                }
                            } else {
                                String filePath = GXClient.getInstance().getChatManager().startReceiveFile(dfProperties.getId());
                                if (filePath != null) {
                                    message.setFilePath(filePath);
                                    MessageUtil.addDownloadFileListener(GXClient.getInstance(), downloadFileListener);
                                    updateDownloadStatus(message, GXDownLoadFileStatus.Receiving);
                                } else {
                                	ToastUtil.showToast(activity, "下载文件失败");
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions inside the click are logged and not rethrown, so a failed
                            // tap leaves the row as it was.
                            Logger.e(e.getMessage(), e);
                        }
                    }
                });

            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
            clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message));

        }

        @Override
        public View getView() {
            return convertView;
        }

        @Override
        public void transferComplete(DownloadFile downloadFile) {
            // Events for other downloads are ignored. The download id is compared with the message
            // id.
            if (currentMsg.getMsgId().equals(downloadFile.getId())) {
                // The listener is removed before the delayed refresh, so the rebind starts from
                // stored state.
                MessageUtil.removeDownloadFileListener(GXClient.getInstance(), downloadFileListener);
                notifView();
            }
        }

        @Override
        public void transferFailed(DownloadFile downloadFile) {
            // A failure that arrives after the status is already Received is ignored.
            if (currentMsg.getMsgId().equals(downloadFile.getId())
                    &&GXDownLoadFileStatus.Received!=currentMsg.getFileMessageContent().getDownloadAttachment().getStatus()) {
                MessageUtil.removeDownloadFileListener(GXClient.getInstance(), downloadFileListener);
                notifView();
            }
        }

        @Override
        public void transferCanceled(DownloadFile downloadFile) {
            if (currentMsg.getMsgId().equals(downloadFile.getId()) 
                    &&GXDownLoadFileStatus.Received!=currentMsg.getFileMessageContent().getDownloadAttachment().getStatus()) {
                // Cancel shows Pause rather than refreshing the list, so a tap can continue the
                // download.
                updateDownloadStatus(currentMsg, GXDownLoadFileStatus.Pause);
                MessageUtil.removeDownloadFileListener(GXClient.getInstance(), downloadFileListener);
            }
        }

        @Override
        public void transferDataSending(DownloadFile downloadFile, long totalSize, long receivedSize) {
            if (currentMsg.getMsgId().equals(downloadFile.getId())) {
                // Each progress event forces the Receiving state, so the button offers pause while
                // data arrives.
                updateDownloadStatus(currentMsg, GXDownLoadFileStatus.Receiving);
                updateProgress(totalSize, receivedSize);
            }
        }
        
        private void notifView(){
            // The refresh is posted to the main looper, so callbacks from any thread update the
            // list on the UI thread.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Delayed by 1 × 1000 ms = 1 second, it makes the adapter rebind rows from the
                    // updated download state.
                    adapter.notifyDataSetChanged();
                }
            }, 1*1000);
        }

    }

}
