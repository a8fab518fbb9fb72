/*
 * Renders an outgoing photo message whose attachment may still be downloading, using the progress
 * bar both to hold the picture and to show the download. bindMessage picks the picture from the
 * local file, the embedded snapshot or a default, and sets the status icon and the time. It
 * registers a wrapped listener with the client when a download is already running or when the
 * photo is tapped. The transfer callbacks match events by message id against currentMsg and update
 * the percentage. On completion or failure they unregister the listener and refresh the adapter a
 * second later; bindMessage must run before any callback, since each callback reads currentMsg.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

import java.io.File;

public abstract class AbstractOutogoigImageDownloadingMessageViewTemplate extends AbstractMessageViewHandler implements GXMessageListener {
    /**
     * The message bound last; rebinding a recycled row replaces it, so late image results and
     * transfer events for an older message can be told apart.
     */
    private GXMessage currentMsg = null;
    /**
     * Wrapped form of this object that is registered with and removed from the client; each
     * bindMessage makes a new one.
     */
    private GXMessageListener downloadFileListener;
    private ImageView messageStatus;//消息的状态
    private TextView messageTime;
    private View convertView;
    private TextView downloadProgressText;
    /**
     * The bar's background also carries the photo itself, so this one view shows both the picture
     * and the download percentage.
     */
    private ProgressBar downloadProgress;//聊天区域图片下载进度

    public AbstractOutogoigImageDownloadingMessageViewTemplate(View convertView, ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = convertView;
        this.dateTimeView = (TextView) this.convertView.findViewById(R.id.chat_datetime);
        this.messageTime = (TextView) this.convertView.findViewById(R.id.chat_item_photo_right_time);
        this.downloadProgress = (ProgressBar) this.convertView.findViewById(R.id.chat_item_photo_right_pd);
        this.messageStatus = (ImageView) this.convertView.findViewById(R.id.chat_item_photo_right_status);
        this.downloadProgressText = (TextView) this.convertView.findViewById(R.id.chat_item_photo_right_txtpro);
    }

    /**
     * Turns byte counts into a whole percent for the bar and the label, truncating; for example
     * 512 of 2048 bytes gives 0.25, so the bar is set to 25 and the label reads 25%. A null size
     * leaves both untouched.
     */
    private void updateProgress(Long fileSize, Long sent) {
        if (fileSize != null && sent != null) {
            long received = sent;
            long total = fileSize;
            double pro = (double) received / (double) total;
            this.downloadProgressText.setVisibility(View.VISIBLE);
            this.downloadProgressText.setVisibility(View.VISIBLE);
            this.downloadProgress.setProgress((int) (100.0D * pro));
            this.downloadProgressText.setText((int) (100.0D * pro) + "%");
        }
    }

    @Override
    public void bindMessage(final GXMessage uiMessage, int position, ChatMessageAdapter adapter) {
        super.bindMessage(uiMessage, position, adapter);
        currentMsg = uiMessage;
        // The wrapper is only registered on demand below, when a download is running or the user
        // taps the photo.
        downloadFileListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
        //更新消息状态
        this.messageStatus.setVisibility(View.VISIBLE);
        // Only the two delivered states set an icon; any other status keeps whatever background
        // the reused view already had.
        switch (uiMessage.getStatus()) {
            case SentToServer:
                this.messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2s);
                break;
            case SentToClient:
                this.messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2c);
                break;
            default:
                break;
        }
        // Target sized 100 by 100; the reference check drops a result that arrives after this row
        // was bound to another message.
        SimpleTarget simpleTarget = new SimpleTarget<Drawable>(100, 100) {
            @Override
            public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {
                if (currentMsg == uiMessage) {
                    downloadProgress.setBackground(resource);
                }
            }
        };

        // With no local path the snapshot bytes are decoded, or the default picture is used when
        // they are null or empty.
        if (TextUtils.isEmpty(uiMessage.getPhotoMessageContent().getFilePath())) {
            byte[] bytes = uiMessage.getPhotoMessageContent().getImgSnapshot();
            if (bytes != null && bytes.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                downloadProgress.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } else {
                downloadProgress.setBackgroundResource(R.drawable.photo_default);
            }
        } else {
            File file = new File(uiMessage.getPhotoMessageContent().getFilePath());
            // Glide is used only for a file that exists and has content; a missing or zero-length
            // file falls back to the snapshot, as in the no-path case.
            if (file.exists() && file.length() > 0) {
                Glide.with(activity).load(new File(uiMessage.getPhotoMessageContent().getFilePath())).placeholder(R.drawable.photo_default).into(simpleTarget);
            } else {
                //有预览图 则显示预览图
                byte[] bytes = uiMessage.getPhotoMessageContent().getImgSnapshot();
                if (bytes != null && bytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    downloadProgress.setBackgroundDrawable(new BitmapDrawable(bitmap));
                } else {
                    downloadProgress.setBackgroundResource(R.drawable.photo_default);
                }
            }
        }
        this.messageTime.setVisibility(View.VISIBLE);
        // Subclass prefix, if any, then the send time as hours and minutes, for example 14:05.
        this.messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex()) +
                DateUtil.dateToString(uiMessage.getMsgTime(), "HH:mm"));
        try {
            if (uiMessage.getPhotoMessageContent() != null) {
                // Progress is shown only while the client reports this message's attachment as
                // Receiving, and then the listener is registered so later chunks keep the bar
                // moving; every other case zeroes the bar and hides the label.
                GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(uiMessage.getMsgId());
                if (attachment != null && attachment.getStatus() == GXDownLoadFileStatus.Receiving) {
                    MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
                    this.updateProgress(attachment.getSize(), attachment.getDownSize());
                } else {
                    this.downloadProgress.setProgress(0);
                    this.downloadProgressText.setVisibility(View.GONE);
                }
            } else {
                this.downloadProgress.setProgress(0);
                this.downloadProgressText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Lookup errors are logged and swallowed, so the click handlers below are still
            // attached.
            Logger.e(e.getMessage(), e);
        }

        //点击处理函数
        this.downloadProgress.setOnClickListener(new View.OnClickListener() {
            // A tap goes to the shared photo click handling and then registers the listener, so
            // transfer events for this message that follow update the row.
            public void onClick(View v) {
                clickPhotoMsgView(uiMessage);
                MessageUtil.addMessageEventHandler(GXClient.getInstance(), downloadFileListener);
            }
        });
        //长按图片
        downloadProgress.setOnLongClickListener(new PhotoMsgLongClikImp(uiMessage));
    }

    /**
     * Unregisters the wrapper made by the latest bindMessage.
     */
    public void destroy() {
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
    }

    public View getView() {
        return this.convertView;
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
     * Posts the adapter refresh to the main thread with a one-second delay, so it can be called
     * from a callback on any thread.
     */
    private void notifView() {
        Handler mainLoop = new Handler(Looper.getMainLooper());
        mainLoop.postDelayed(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000L);
    }

    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
        // The downloaded path is written into both the bound message and the adapter's copy with
        // that id, so the next bind takes the Glide branch for the local file; then listening
        // stops and a refresh is scheduled.
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            currentMsg.setFilePath(downloadFile.getFilePath());
            GXMessage p = adapter.getMessage(downloadFile.getId());
            if (p != null) {
                p.setFilePath(downloadFile.getFilePath());
            }
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
            notifView();
        }
    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
        // A failed download only stops listening and refreshes; the message keeps its old path.
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
            notifView();
        }
    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {
        // Events for other message ids are ignored; matching ones move the bar to the new
        // percentage.
        if (currentMsg.getMsgId().equals(downloadFile.getId())) {
            this.updateProgress(fileSize, received);
        }
    }

    /**
     * Subclass prefix for the time label; a null or empty result adds nothing, since
     * TextUtils.isEmpty covers both.
     */
    public abstract String appendExtraIndex();//需要附加的信息，主要是我们自己显示的发送前的...

}
