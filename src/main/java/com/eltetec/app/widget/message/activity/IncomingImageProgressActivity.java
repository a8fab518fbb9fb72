/*
 * Shows an incoming photo message and lets the user download the full image, with a progress bar
 * while the transfer runs. onCreate looks up the message by the "msgId" intent extra and builds
 * the views. It then shows the downloaded file or the embedded snapshot, and sets the button or
 * progress state from the attachment's status. Download events reach the activity through a
 * wrapper built in initView. The wrapper is registered when a transfer is already running or is
 * started, and removed on completion or destroy. Events for other messages are ignored by
 * comparing the attachment id with this message's id.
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

public class IncomingImageProgressActivity extends BaseActivity implements GXMessageListener {

    private ImageView imageView;
    private ProgressBar progressBar;
    private Button handlerBtn;

    /**
     * The message on screen, fetched from the chat manager. Each transfer callback compares its id
     * with the id of the event's attachment.
     */
    private GXMessage messageProperties;
    /**
     * Built in initView, so it is non-null only after the views have been set up.
     */
    private GXMessageListener downloadFileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a message id, or without a stored message for it, there is nothing to show, so
        // the activity closes before any view is inflated.
        if (!getIntent().hasExtra("msgId")) {
            finish();
            return;
        }
        String msgId = getIntent().getStringExtra("msgId");
        messageProperties=GXClient.getInstance().getChatManager().getMessage(msgId);

        if (messageProperties == null) {
            finish();
            return;
        }

        // initView must come first: setImg needs imageView, and the status handling below needs
        // the progress bar, the button and the listener.
        initView();
        setImg();
        try {
            // The cast assumes a photo message. Any failure here, including a ClassCastException,
            // is only logged, and the image stays on screen without download controls.
            GXDownloadAttachment downloadAttachment = ((PhotoMessage) messageProperties.getContent()).getDownloadAttachment();
            if (downloadAttachment == null) {
                return;
            }

            updateDownloadStatus(downloadAttachment.getStatus());
            if (downloadAttachment.getStatus() == GXDownLoadFileStatus.Receiving) {
                // While a transfer is running, the attachment is read again from the chat manager
                // so the bar starts at the current downloaded size. The listener is then
                // registered to follow later progress.
                downloadAttachment = GXClient.getInstance().getChatManager().getDownloadAttachment(msgId);
                updateProgress(downloadAttachment.getSize(), downloadAttachment.getDownSize());
                MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }


    }

    /**
     * Maps a download status to the controls. init and Received offer a download button, Receiving
     * shows the progress bar, ReceiveFailed hides both, and NeedDownloadFromOtherIm only shows a
     * toast. Statuses with no case leave the views as they are.
     */
    private void updateDownloadStatus(GXDownLoadFileStatus status) {
        switch (status) {
            case NeedDownloadFromOtherIm:
                ToastUtil.showToast(IncomingImageProgressActivity.this, "文件正在同步中");
                break;
            case init:
            case Received: {
                progressBar.setVisibility(View.GONE);
                handlerBtn.setVisibility(View.VISIBLE);
                handlerBtn.setText("下载图片");
                handlerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // startReceiveFile returns the target path. A non-null path is stored on
                        // the photo content, the listener is registered and the screen switches to
                        // progress. A null path shows a failure toast and keeps the button.
                        String filePath = GXClient.getInstance().getChatManager().startReceiveFile(messageProperties.getMsgId());
                        if (filePath != null) {
                            ((PhotoMessage) messageProperties.getContent()).setFilePath(filePath);
                            MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
                            updateDownloadStatus(GXDownLoadFileStatus.Receiving);
                        } else {
                            ToastUtil.showToast(IncomingImageProgressActivity.this, "下载图片失败");
                        }
                    }
                });
                break;
            }
            case Receiving: {
                progressBar.setVisibility(View.VISIBLE);
                handlerBtn.setVisibility(View.GONE);
                break;
            }
            case ReceiveFailed: {
                progressBar.setVisibility(View.GONE);
                handlerBtn.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Sets the bar to a whole percentage computed in long arithmetic; for example, a size of 2048
     * and 512 sent give 512 * 100 / 2048 = 25. A null value or a zero size leaves the bar
     * unchanged, which also avoids dividing by zero.
     */
    private void updateProgress(Long size, Long sent) {
        if (size == null || sent == null || size == 0) {
            return;
        }
        progressBar.setProgress((int) (sent * 100 / size));
    }

    private void initView() {
        setContentView(R.layout.activity_showim_pic);
        imageView = (ImageView) findViewById(R.id.activity_showim_pic_imageview);
        // Tapping the image closes the activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.activity_showim_pic_progress);
        handlerBtn = (Button) findViewById(R.id.activity_showim_pic_handler);
        // This wrapper, not the activity itself, is what gets registered and removed through
        // MessageUtil, so every add and remove call must pass this same object.
        downloadFileListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
    }

    /**
     * Uses the downloaded file if there is one, loaded with Glide over a placeholder; otherwise it
     * decodes the message's snapshot bytes. If decodeByteArray returns null for undecodable bytes,
     * or any exception is thrown (for example when the snapshot is null), the default photo is
     * shown on black.
     */
    private void setImg() {
        try {
            GXDownloadAttachment downloadAttachment = messageProperties.getPhotoMessageContent().getDownloadAttachment();
            if (downloadAttachment != null && downloadAttachment.getFile() != null) {
                Glide.with(context)
                        .load(downloadAttachment.getFile())
                        .placeholder(R.drawable.chat_item_photo_default)
                        .into(imageView);
            } else {

                Bitmap bitmap = BitmapFactory.decodeByteArray(messageProperties.getPhotoMessageContent().getImgSnapshot(), 0,
                        messageProperties.getPhotoMessageContent().getImgSnapshot().length);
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
    protected void onDestroy() {
        super.onDestroy();
        // Removes the wrapper registered earlier so that download events stop being passed to this
        // activity.
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
    }

    /**
     * initData, getLayoutId and newP are left empty, because this activity sets its own layout in
     * initView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onReceiveMessage(GXMessage receiveGxMessage) {

    }

    @Override
    public void onReceiveSynchronizeMessage(GXMessage syncGxMessage) {

    }

    @Override
    public void onReceiveServerReceipt(GXMessage serverGxMessage) {

    }

    @Override
    public void onSendingMessage(GXMessage sendingGxMessage) {

    }

    @Override
    public void onSendFailed(GXMessage failedMessage) {

    }

    @Override
    public void onReceiveClientReceipt(GXMessage receiptMessage) {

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
     * When the download for this message completes, hides the controls, unregisters the wrapper
     * and opens the image viewer with the single downloaded path at index 0. It then closes this
     * screen.
     */
    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
        if (messageProperties.getMsgId().equals(downloadFile.getId())) {
            progressBar.setVisibility(View.GONE);
            handlerBtn.setVisibility(View.GONE);
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(downloadFile.getFilePath());
            ShowImgUtil.show(IncomingImageProgressActivity.this, 0, paths);
            finish();
        }
    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
        // A failed download for this message hides both the bar and the button, so only the image
        // remains.
        if (messageProperties.getMsgId().equals(downloadFile.getId())) {
            progressBar.setVisibility(View.GONE);
            handlerBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {
        // Each progress event for this message applies the Receiving layout again before updating
        // the bar, so a transfer started elsewhere still switches the screen into progress mode.
        if (messageProperties.getMsgId().equals(downloadFile.getId())) {
            updateDownloadStatus(GXDownLoadFileStatus.Receiving);
            updateProgress(fileSize, received);
        }
    }
}
