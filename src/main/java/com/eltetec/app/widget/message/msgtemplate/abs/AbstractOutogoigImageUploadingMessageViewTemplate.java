/*
 * Renders an outgoing photo message that is being uploaded, with the progress bar holding the
 * picture and showing the percent sent. bindMessage registers a wrapped listener with the client
 * on each bind and draws the picture from the local file or the snapshot. It then sets the status
 * icon and progress from the message status and the client's upload record. Upload and receipt
 * callbacks are matched by message id against currentMsg. Progress events move the bar, while
 * completion, failure, cancel and receipts refresh the adapter, and the upload-ending events also
 * unregister the listener; bindMessage must have run with a non-null message before any callback.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageStatus;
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
import java.util.List;

public abstract class AbstractOutogoigImageUploadingMessageViewTemplate extends AbstractMessageViewHandler implements GXMessageListener {
    /**
     * The message bound last; compared by reference in the image callback and by id in every
     * transfer and receipt callback.
     */
    private GXMessage currentMsg = null;
    private ImageView messageStatus;//消息的状态
    private TextView messageTime;
    private View convertView;
    private TextView uploadProgressText;
    private ProgressBar uploadProgress;//聊天区域图片上传发送数据
    /**
     * Wrapper registered with the client in bindMessage and removed when an upload ends or on
     * destroy.
     */
    private GXMessageListener messageListener;

    public AbstractOutogoigImageUploadingMessageViewTemplate(View convertView, ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = convertView;
        this.dateTimeView = (TextView) this.convertView.findViewById(R.id.chat_datetime);
        this.messageTime = (TextView) this.convertView.findViewById(R.id.chat_item_photo_right_time);
        this.uploadProgress = (ProgressBar) this.convertView.findViewById(R.id.chat_item_photo_right_pd);
        this.messageStatus = (ImageView) this.convertView.findViewById(R.id.chat_item_photo_right_status);
        this.uploadProgressText = (TextView) this.convertView.findViewById(R.id.chat_item_photo_right_txtpro);
    }

    /**
     * Only Sending and SendFailed change the row; any other status leaves the icon and bar as they
     * are. Sending resets the bar to zero until progress arrives, and SendFailed hides the percent
     * label.
     */
    private void updateStatus(GXMessageStatus status) {
        switch (status) {
            case Sending:
                this.messageStatus.setVisibility(View.VISIBLE);
                this.messageStatus.setBackgroundResource(R.mipmap.exsys_msg_sending);
                this.uploadProgress.setProgress(0);
                this.uploadProgressText.setVisibility(View.VISIBLE);
                break;
            case SendFailed:
                this.messageStatus.setVisibility(View.VISIBLE);
                this.messageStatus.setBackgroundResource(R.mipmap.msg_unsend);
                this.uploadProgressText.setVisibility(View.GONE);
                this.uploadProgress.setProgress(0);
                break;
        }
    }

    /**
     * Same percent math as for downloads: 1000 of 4000 bytes gives 0.25, so the bar shows 25 and
     * the label 25%. Fractions truncate, so 999 of 4000 (0.24975) reads 24%. A null size changes
     * nothing.
     */
    private void updateProgress(Long fileSize, Long sent) {
        if (fileSize != null && sent != null) {
            double total = fileSize;
            double sentD = sent;
            double pro = sentD / total;
            this.uploadProgressText.setVisibility(View.VISIBLE);
            this.uploadProgressText.setVisibility(View.VISIBLE);
            this.uploadProgress.setProgress((int) (100.0D * pro));
            this.uploadProgressText.setText((int) (100.0D * pro) + "%");
        }
    }

    public void bindMessage(final GXMessage uiMessage, int position, ChatMessageAdapter adapter) {
        super.bindMessage(uiMessage, position, adapter);
        currentMsg = uiMessage;
        // A null message leaves the row unbound and registers no listener.
        if (currentMsg == null) {
            return;
        }
        messageListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
        // Registered on every bind, not only while sending, so receipts and upload events for this
        // message reach the row in any state.
        MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
        SimpleTarget simpleTarget = new SimpleTarget<Drawable>(100, 100) {
            @Override
            public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {
                if (currentMsg == uiMessage) {
                    uploadProgress.setBackground(resource);
                }
            }
        };

        // Without a local path the snapshot bytes are decoded directly; with one, Glide loads the
        // file into the 100 by 100 target, which ignores results that arrive after a rebind.
        if (TextUtils.isEmpty(uiMessage.getPhotoMessageContent().getFilePath())) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(uiMessage.getPhotoMessageContent().getImgSnapshot(), 0,
                    uiMessage.getPhotoMessageContent().getImgSnapshot().length);
            uploadProgress.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            Glide.with(activity).load(new File(uiMessage.getPhotoMessageContent().getFilePath())).
                    placeholder(R.drawable.photo_default).into(simpleTarget);
        }
        this.messageTime.setVisibility(View.VISIBLE);
        this.messageTime.setText((TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex()) +
                DateUtil.dateToString(uiMessage.getMsgTime(), "HH:mm"));
        try {
            // While Sending, progress comes from the file's length and the bytes already sent.
            // When no upload record exists, the progress stays at zero.
            switch (uiMessage.getStatus()) {
                case Sending:
                    updateStatus(GXMessageStatus.Sending);
                    // The total is the record's file length rather than a stored size; with no
                    // file, the bar keeps the zero set by updateStatus.
                    GXUploadAttachment attachment = GXClient.getInstance().getChatManager().getGXUploadAttachment(uiMessage.getMsgId());
                    if (attachment == null) {
                        break;
                    }
                    if (attachment.getFile() != null) {
                        this.updateProgress(attachment.getFile().length(), attachment.getSendSize());
                    }
                    break;
                case SendFailed:
                    this.updateStatus(GXMessageStatus.SendFailed);
                    break;
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the click handlers below are still attached.
            Logger.e(e.getMessage(), e);
        }

        //点击处理函数
        this.uploadProgress.setOnClickListener(new View.OnClickListener() {
            // Unlike the downloading row, a tap does not register the listener, since bindMessage
            // has already done so.
            public void onClick(View v) {
                clickPhotoMsgView(uiMessage);
            }
        });
        //长按图片
        uploadProgress.setOnLongClickListener(new PhotoMsgLongClikImp(uiMessage));
    }

    /**
     * Removes the wrapper registered by the latest bindMessage.
     */
    public void destroy() {
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
    }


    public View getView() {
        return this.convertView;
    }

    public void onReceiveServerReceipt(GXMessage message) {
        // Refreshes the list for a server receipt on this message unless the bound copy already
        // shows SentToClient.
        if (message.getMsgId().equals(currentMsg.getMsgId()) && GXMessageStatus.SentToClient != currentMsg.getStatus()) {
            this.adapter.notifyDataSetChanged();
        }

    }

    public void onReceiveClientReceipt(GXMessage message) {
        // A client receipt for this message always refreshes the list.
        if (message.getMsgId().equals(currentMsg.getMsgId())) {
            this.adapter.notifyDataSetChanged();
        }

    }

    public void onSendFailed(GXMessage message) {
        // Refreshes on a send failure only while the bound copy is neither SentToServer nor
        // SentToClient, so a failure reported after delivery changes nothing here.
        if (message.getMsgId().equals(currentMsg.getMsgId()) && GXMessageStatus.SentToServer != currentMsg.getStatus() && GXMessageStatus.SentToClient != currentMsg.getStatus()) {
            this.adapter.notifyDataSetChanged();
        }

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
        // Upload finished for this message: stop listening and redraw the list.
        if (currentMsg.getMsgId().equals(outgoingFile.getId())) {
            MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void transferUploadFailed(GXUploadAttachment outgoingFile) {
        // Failure, like cancel below, is acted on only while the message is not yet delivered;
        // then the listener is removed and the list redrawn.
        if (currentMsg.getMsgId().equals(outgoingFile.getId())) {
            if (GXMessageStatus.SentToServer != currentMsg.getStatus() && GXMessageStatus.SentToClient != currentMsg.getStatus()) {
                MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void transferUploadCanceled(GXUploadAttachment outgoingFile) {
        if (currentMsg.getMsgId().equals(outgoingFile.getId())) {
            if (GXMessageStatus.SentToServer != currentMsg.getStatus() && GXMessageStatus.SentToClient != currentMsg.getStatus()) {
                MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void transferUploadDataSending(GXUploadAttachment outgoingFile, long fileSize, long sent) {
        // Each chunk first re-applies the Sending state, which zeroes the bar, then sets the new
        // percentage, so the bar ends at the latest value.
        if (currentMsg.getMsgId().equals(outgoingFile.getId())) {
            this.updateStatus(GXMessageStatus.Sending);
            this.updateProgress(fileSize, sent);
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
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {

    }


    /**
     * Subclass prefix for the time label; a null or empty result adds nothing.
     */
    public abstract String appendExtraIndex();//需要附加的信息，主要是我们自己显示的发送前的...

}
