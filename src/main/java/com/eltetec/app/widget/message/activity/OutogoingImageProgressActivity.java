/*
 * Shows one outgoing photo message, looked up by the "msgId" intent extra, together with its
 * upload or download progress. onCreate loads the message, builds the views and preview, then
 * branches on the send status: still sending shows upload progress, delivered checks the download
 * record and may offer a download, and failed hides the controls. While a transfer is being
 * watched, the wrapped listener is registered with the client. The transfer callbacks act only on
 * events whose id matches this message. A finished download opens the image viewer on the saved
 * path and closes this screen.
 */
package com.eltetec.app.widget.message.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.h5.view.photo.show.ShowImgUtil;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.model.msg.PhotoMessage;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.UIListenerWrapper;

import java.util.ArrayList;
import java.util.List;

public class OutogoingImageProgressActivity extends BaseActivity implements GXMessageListener {
    private ImageView imageView;
    private ProgressBar progressBar;
    private Button handlerBtn;
    /**
     * Wrapped form of this activity created in initView; the same instance is registered and later
     * removed, so removal matches the registration.
     */
    private GXMessageListener messageListener;
    /**
     * Message loaded in onCreate; every transfer callback compares its id with this message's id
     * before touching the views.
     */
    private GXMessage messageProperties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a message id there is nothing to show, so the screen closes before any view is
        // built.
        if (!getIntent().hasExtra("msgId")) {
            finish();
            return;
        }
        String msgId = getIntent().getStringExtra("msgId");
        messageProperties = GXClient.getInstance().getChatManager().getMessage(msgId);
        if (messageProperties == null) {
            finish();
            return;
        }
        // initView must run first because setImg, the status branches and onDestroy use the views
        // and messageListener it assigns.
        initView();
        setImg();
        // Statuses without a case here leave the progress bar and button as the layout defines
        // them.
        switch (messageProperties.getStatus()) {
            case Sending:
                onsending();
                break;
            case SentToClient:
            case SentToServer:
                // Both delivered states are handled alike: the local file may be missing, so the
                // download record decides what to show.
                toService();
                break;
            case SendFailed:
                onsendFail();
                break;
        }
    }

    /**
     * Maps a download state onto the progress bar and action button; Pause and any unlisted state
     * fall to default and change nothing.
     */
    private void updateDownloadStatus(GXDownLoadFileStatus fileStatus) {
        switch (fileStatus) {
            case Receiving:
                progressBar.setVisibility(View.VISIBLE);
                handlerBtn.setVisibility(View.GONE);
                break;
            case ReceiveFailed:
                progressBar.setVisibility(View.GONE);
                handlerBtn.setVisibility(View.GONE);
                break;
            case Received:
            case init:
                progressBar.setVisibility(View.GONE);
                handlerBtn.setVisibility(View.VISIBLE);
                handlerBtn.setText("图片不存在,现在下载");
                // The button starts a download, stores the returned path on the photo content for
                // transferDownloadComplete to open, and registers the listener before switching to
                // the Receiving layout so progress callbacks are delivered.
                handlerBtn.setOnClickListener(v -> {
                    String filePath = GXClient.getInstance().getChatManager().startReceiveFile(messageProperties.getMsgId());
                    if(filePath != null) {
                        ((PhotoMessage)messageProperties.getContent()).setFilePath(filePath);
                        MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
                        updateDownloadStatus(GXDownLoadFileStatus.Receiving);
                    } else {
                        // A null path from startReceiveFile means the download did not start, so
                        // only a toast is shown and the button stays.
                        ToastUtil.showToast(this, "下载图片失败");
                    }
                });
                break;
            // The progress bar is not touched here, so it keeps whatever visibility it had.
            case NeedDownloadFromOtherIm:
                handlerBtn.setVisibility(View.VISIBLE);
                handlerBtn.setText("图片正在同步中,请稍后");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored download record for this message and replays its state onto the views; an
     * exception from the client is logged and leaves the views unchanged.
     */
    private void toService() {
        try {
            GXDownloadAttachment dfProperties = GXClient.getInstance().getChatManager().getDownloadAttachment(messageProperties.getMsgId());
            if (dfProperties != null) {
                switch (dfProperties.getStatus()) {
                    case NeedDownloadFromOtherIm:
                        updateDownloadStatus(GXDownLoadFileStatus.NeedDownloadFromOtherIm);
                        break;
                    case init:
                    case Received:
                        updateDownloadStatus(GXDownLoadFileStatus.Received);
                        break;
                    case Receiving:
                        // A download already in progress needs the listener re-registered so this
                        // screen receives the remaining progress events, and its saved sizes seed
                        // the bar.
                        MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
                        updateDownloadStatus(GXDownLoadFileStatus.Receiving);
                        updateProgress(dfProperties.getSize(), dfProperties.getDownSize());
                        break;
                    case ReceiveFailed:
                        updateDownloadStatus(GXDownLoadFileStatus.ReceiveFailed);
                        break;
                    case Pause:
                        updateDownloadStatus(GXDownLoadFileStatus.Pause);
                        break;
                }
            } else {
                // With no download record, the screen offers the same download button as a
                // received or initial record.
                updateDownloadStatus(GXDownLoadFileStatus.Received);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    private void onsendFail() {
        progressBar.setVisibility(View.GONE);
        handlerBtn.setVisibility(View.GONE);
        // Clickability is also removed, although the button is already hidden.
        handlerBtn.setClickable(false);
    }

    private void onsending() {
        progressBar.setVisibility(View.VISIBLE);
        handlerBtn.setVisibility(View.GONE);
        // The listener is registered before the current sent size is read, so later upload chunks
        // keep moving the bar.
        MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
        GXUploadAttachment attachment = GXClient.getInstance().getChatManager().getGXUploadAttachment(messageProperties.getMsgId());
        if (attachment != null && attachment.getFile() != null) {
            updateProgress(attachment.getFile().length(), attachment.getSendSize());
        }
    }

    /**
     * Turns byte counts into a whole percent; a null or zero size is skipped to avoid dividing by
     * zero. Example: fileSize 2000 and sent 500 give 500*100/2000 = 25. The multiplication is done
     * in long before the division, so small ratios are not truncated to 0 early.
     */
    private void updateProgress(Long fileSize, Long sent) {
        if (fileSize == null || sent == null || fileSize == 0) {
            return;
        }
        progressBar.setProgress((int) (sent * 100 / fileSize));
    }

    private void initView() {
        setContentView(R.layout.activity_showim_pic);
        imageView = findViewById(R.id.activity_showim_pic_imageview);
        imageView.setOnClickListener(view -> finish());
        progressBar = findViewById(R.id.activity_showim_pic_progress);
        handlerBtn = findViewById(R.id.activity_showim_pic_handler);
        // Callbacks arrive through the wrapper rather than directly on this instance.
        messageListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener in case the activity is destroyed while a transfer is still
        // being watched.
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), this.messageListener);
    }

    /**
     * Shows the local upload file through Glide when it exists; otherwise it decodes the stored
     * snapshot bytes. When decoding gives null, or any step throws, the default photo is shown on
     * a black background.
     */
    private void setImg() {
        try {
            GXUploadAttachment uploadAttachment = messageProperties.getPhotoMessageContent().getUploadAttachment();
            if (uploadAttachment != null && uploadAttachment.getFile() != null) {
                Glide.with(context).load(uploadAttachment.getFile()).placeholder(R.drawable.chat_item_photo_default).into(imageView);
            } else {
                // A null snapshot array throws on .length and reaches the catch block, which shows
                // the default image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(messageProperties.getPhotoMessageContent().getImgSnapshot(), 0, messageProperties.getPhotoMessageContent().getImgSnapshot().length);
                if (bitmap == null) {
                    imageView.setBackgroundColor(Color.BLACK);
                    imageView.setImageResource(R.drawable.chat_item_photo_default);
                } else {
                    imageView.setBackground(new BitmapDrawable(getResources(), bitmap));
                }
            }
        } catch (Exception e) {
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setImageResource(R.drawable.chat_item_photo_default);
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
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
    public void onSendFailed(GXMessage message) {

    }

    @Override
    public void onReceiveClientReceipt(GXMessage message) {

    }

    @Override
    public void onReceivedOfflineMessages(List<GXMessage> offlineMessage) {
    }

    @Override
    public void transferUploadComplete(GXUploadAttachment outgoingFile) {
        // A finished upload only stops listening; the progress bar is not hidden here.
        if (messageProperties.getMsgId().equals(outgoingFile.getId())) {
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
        }
    }

    @Override
    public void transferUploadFailed(GXUploadAttachment outgoingFile) {
        if (messageProperties.getMsgId().equals(outgoingFile.getId())) {
            // On a matching upload failure, both the bar and the button are hidden, as in
            // onsendFail.
            progressBar.setVisibility(View.GONE);
            handlerBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void transferUploadCanceled(GXUploadAttachment outgoingFile) {

    }

    @Override
    public void transferUploadDataSending(GXUploadAttachment outgoingFile, long fileSize, long sent) {
        if (messageProperties.getMsgId().equals(outgoingFile.getId())) {
            updateProgress(fileSize, sent);
        }
    }

    @Override
    public void transferDownloadCompleteInit(String fileMsgId) {
    }

    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
        // The path opened here is the one stored by the download button's click handler, so the
        // viewer receives the freshly downloaded file.
        if (messageProperties.getMsgId().equals(downloadFile.getId())) {
            progressBar.setVisibility(View.GONE);
            handlerBtn.setVisibility(View.GONE);
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(((PhotoMessage)messageProperties.getContent()).getFilePath());
            ShowImgUtil.show(this, 0, paths);
            finish();
        }
    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
        if (messageProperties.getMsgId().equals(downloadFile.getId())) {
            updateDownloadStatus(GXDownLoadFileStatus.ReceiveFailed);
        }
    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {
        if (messageProperties.getMsgId().equals(downloadFile.getId())) {
            // Each chunk re-applies the Receiving layout so the bar is visible, even if the
            // download began elsewhere.
            updateDownloadStatus(GXDownLoadFileStatus.Receiving);
            updateProgress(fileSize, received);
        }
    }

}
