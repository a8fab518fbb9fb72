/*
 * Handles an outgoing message in a right-hand bubble whose content may be a flow message rendered
 * as HTML. The caller supplies an already inflated view, and the constructor looks up the body,
 * time and status views in it. bindMessage fills these views, sets the status image, and registers
 * a wrapped copy of this handler with the GXClient singleton. Receipt and failure events that
 * match the bound message id update the status image, and destroy unregisters the wrapper.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.model.msg.FlowMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

import java.util.List;

public class AbstractCompDoActionSentMessageViewTemplate
        extends AbstractMessageViewHandler
        implements GXMessageListener {
	private GXMessageListener messageListener;
    private ChatMessageAdapter adapter;
    private View convertView;
    private TextView messageBody;
    private TextView messageTime;
    private ImageView messageStatus;
    private GXMessage currentMsg;

    /**
     * The view must contain chat_datetime and the chat_item_txt_right_* ids. The stored adapter
     * supplies the activity used for dp conversion in updateStatus.
     */
    public AbstractCompDoActionSentMessageViewTemplate(View view, ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = view;
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_right_msgcount);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_right_time);
        this.messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_txt_right_status);
    }

    /**
     * The status image is drawn as a view background, so its on-screen size comes from the layout
     * params set in this method rather than from the image.
     */
    private void updateStatus(GXMessage msg, GXMessageStatus status) {
        // 统一状态图标尺寸，已送达图标略宽
        ViewGroup.LayoutParams params = this.messageStatus.getLayoutParams();
        // Resetting to 15x15 dp on every call undoes the 18 dp width set for SentToClient when the
        // same view later shows a different state.
        params.width = BitmapUtil.dip2px(adapter.getActivity(), 15);
        params.height = BitmapUtil.dip2px(adapter.getActivity(), 15);
        this.messageStatus.setLayoutParams(params);
        if (GXMessageStatus.Sending == status) {
            this.messageStatus.setBackgroundResource(R.mipmap.exsys_msg_sending);
        } else if (GXMessageStatus.SentToServer == status) {
            GXMessageStatus oldStatus = msg.getStatus();
            // If the stored message is already SentToClient, only the size reset above applies.
            // The current background stays, now at 15x15 dp. Statuses outside the four handled
            // ones likewise keep their background.
            if (oldStatus == null || GXMessageStatus.SentToClient != oldStatus)
                this.messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2s);

        } else if (GXMessageStatus.SentToClient == status) {
            // Delivered to the client: 18 dp wide by 15 dp high. The params are applied again so
            // the wider size takes effect.
            params.width = BitmapUtil.dip2px(adapter.getActivity(), 18);
            params.height = BitmapUtil.dip2px(adapter.getActivity(), 15);
            this.messageStatus.setLayoutParams(params);
            this.messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2c);
        } else if (GXMessageStatus.SendFailed == status) {
            this.messageStatus.setBackgroundResource(R.mipmap.msg_unsend);
        }
    }

    @Override
    public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        currentMsg = message;
        // The branch tests the content object with instanceof rather than the content type, so any
        // non-flow content falls back to the plain message text.
        if (message.getContent() instanceof FlowMessage) {
            String content = ((FlowMessage) message.getContent()).getMobileContent();
            // The mobile content goes through MessageUtil.toHtml and then Html.fromHtml, so the
            // body shows the Spanned result instead of raw markup.
            Spanned sp = Html.fromHtml(MessageUtil.toHtml(content));
            messageBody.setText(sp);
        } else {
            messageBody.setText(message.getText());
        }
        // Both views are made visible on every bind, whatever visibility the supplied layout
        // starts with.
        this.messageTime.setVisibility(View.VISIBLE);
        this.messageStatus.setVisibility(View.VISIBLE);
        this.messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        updateStatus(message, message.getStatus());
        // Each bind creates a new wrapper and overwrites the field, so destroy removes only the
        // one from the latest bind. currentMsg is set before registration, so the id checks below
        // have a message to compare against.
        this.messageListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), this.messageListener);
        MessageUtil.addMessageEventHandler(GXClient.getInstance(), this.messageListener);
    }

    @Override
    public void destroy() {
        MessageUtil.removeMessageEventHandler(GXClient.getInstance(), this.messageListener);
    }

    @Override
    public View getView() {
        return convertView;
    }

    @Override
    public void onReceiveMessage(GXMessage message) {

    }

    @Override
    public void onReceiveSynchronizeMessage(GXMessage message) {

    }

    @Override
    public void onReceiveServerReceipt(GXMessage message) {
        // Only events carrying the bound message id change the image. Events for other messages
        // are ignored.
        if (message.getMsgId().equals(this.currentMsg.getMsgId())) {
            updateStatus(this.currentMsg, GXMessageStatus.SentToServer);
        }
    }

    @Override
    public void onSendingMessage(GXMessage message) {

    }

    @Override
    public void onSendFailed(GXMessage message) {
        if (message.getMsgId().equals(this.currentMsg.getMsgId())) {
            // A matching failure switches the status image to the unsent icon at 15x15 dp.
            updateStatus(this.currentMsg, GXMessageStatus.SendFailed);
        }
    }

    @Override
    public void onReceiveClientReceipt(GXMessage message) {
        if (message.getMsgId().equals(this.currentMsg.getMsgId())) {
            // A matching client receipt takes the wider 18 dp branch of updateStatus.
            updateStatus(this.currentMsg, GXMessageStatus.SentToClient);
        }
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
}
