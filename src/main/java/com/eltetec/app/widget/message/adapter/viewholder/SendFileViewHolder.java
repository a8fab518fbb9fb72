/*
 * Renders an outgoing file message with its name, formatted size, send time and upload state. On
 * bind the upload attachment is looked up by message id and every status view is hidden. A switch
 * on the message status then reveals only what that state needs: progress while Sending; the time
 * with a delivery icon and the size once the file is at the server or peer; and the size, failure
 * text and a retry icon after SendFailed. A tap on the bubble pauses or resumes the upload while
 * Sending and otherwise opens the attachment's file, while the retry icon calls reSendMsg.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.model.msg.FileMessage;
import com.eltetec.android.utils.OpenFileUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.base.utils.FileUtils;

public class SendFileViewHolder extends BaseViewHolder {

    private ImageView ivSendFailed;
    private TextView tvFileName;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvUploadStatus;
    private TextView tvUploadResult;
    private TextView tvTimeStatue;
    private TextView tvFileSize;
    private ImageView ivMsgFooter;
    private View container;

    private SendFileViewHolder(View itemView) {
        super(itemView);
        ivSendFailed = (ImageView) itemView.findViewById(R.id.iv_send_failed);
        tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_upload_file);
        tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        tvUploadStatus = (TextView) itemView.findViewById(R.id.tv_upload_status);
        tvUploadResult = (TextView) itemView.findViewById(R.id.tv_upload_result);
        tvTimeStatue = (TextView) itemView.findViewById(R.id.tv_time_status);
        tvFileSize = (TextView) itemView.findViewById(R.id.tv_file_size);
        ivMsgFooter = (ImageView) itemView.findViewById(R.id.iv_msg_footer);
        container = itemView.findViewById(R.id.rl_container);
    }

    public static SendFileViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_item_send_file, parent, false);
        return new SendFileViewHolder(view);
    }

    @Override
    public void onBindMessage(GXMessage gxMessage, int msgLocation, GXConversationType type) {
        super.onBindMessage(gxMessage, msgLocation, type);

        // instanceof is also false for null, so any content that is not a FileMessage returns
        // before any view is touched.
        if (!(gxMessage.getContent() instanceof FileMessage)) {
            return;
        }
        FileMessage fileMessage = (FileMessage) gxMessage.getContent();
        if (fileMessage == null) {
            return;
        }

        tvFileName.setText(fileMessage.getFileName());
        tvFileSize.setText(FileUtils.FormetFileSize(fileMessage.getFileSize()));
        tvTimeStatue.setText(DateUtil.dateToString(gxMessage.getMsgTime(), "HH:mm"));

        Drawable drawableStatus = null;
        // 发送中的文件Id即为 msgId
        GXUploadAttachment uploadAttachment = GXClient.getInstance().getChatManager()
                .getGXUploadAttachment(gxMessage.getMsgId());
        // All status views are reset to GONE before the switch because holders are reused; a
        // status with no case leaves them all hidden.
        ivSendFailed.setVisibility(View.GONE);
        tvTimeStatue.setVisibility(View.GONE);
        tvFileSize.setVisibility(View.GONE);
        tvUploadResult.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvUploadStatus.setVisibility(View.GONE);
        switch (gxMessage.getStatus()) {
            case Sending:
                tvUploadStatus.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.VISIBLE);
                // Progress is computed only with an attachment record, a positive file size and a
                // known upload status; a file size of 0 would otherwise divide by zero.
                if (null != uploadAttachment && gxMessage.getFileSize() > 0
                        && uploadAttachment.getStatus() != null) {
                    if (uploadAttachment.getStatus() == GXUploadFileStatus.SENDING) {
                        tvUploadStatus.setText(context.getString(R.string.uploading));
                    } else if (uploadAttachment.getStatus() == GXUploadFileStatus.PAUSE) {
                        tvUploadStatus.setText(context.getString(R.string.pause_upload));
                    }
                    // 100L keeps the product in long arithmetic before dividing; 2,500 of 10,000
                    // bytes sent gives 25, which is used for both the label and the bar.
                    int percent = (int) (uploadAttachment.getSendSize() * 100L / gxMessage.getFileSize());
                    tvProgress.setText(percent + "%");
                    progressBar.setProgress(percent);
                }
                break;
            case Received:
                // fall through
            case SentToClient:
                tvTimeStatue.setVisibility(View.VISIBLE);
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_c2c_send);
                tvFileSize.setVisibility(View.VISIBLE);
                // The completion text is set, but tvUploadResult stays GONE from the reset; only
                // SendFailed makes it visible.
                tvUploadResult.setText("上传完成");
                tvUploadResult.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case SentToServer:
                tvTimeStatue.setVisibility(View.VISIBLE);
                tvFileSize.setVisibility(View.VISIBLE);
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_c2s_send);
                tvUploadResult.setText("上传完成");
                tvUploadResult.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case SendFailed:
                tvFileSize.setVisibility(View.VISIBLE);
                tvUploadResult.setVisibility(View.VISIBLE);
                tvUploadResult.setText("上传失败");
                tvUploadResult.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
                ivSendFailed.setVisibility(View.VISIBLE);
                break;
        }

        // The icon is attached only for the three delivered states, where the time is visible; its
        // bounds must be set because setCompoundDrawables uses them.
        if (null != drawableStatus && tvTimeStatue.getVisibility() == View.VISIBLE) {
            drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
            tvTimeStatue.setCompoundDrawables(null, null, drawableStatus, null);
        }

        // Captures the attachment looked up at bind time, so the tap acts on that record rather
        // than on a fresh lookup.
        container.setOnClickListener(v -> itemClicked(gxMessage, uploadAttachment));

        ivMsgFooter.setVisibility(msgLocation == MSG_END || msgLocation == MSG_SINGLE ? View.VISIBLE : View.INVISIBLE);
        // The retry icon is visible only after SendFailed, so only that state can resend.
        ivSendFailed.setOnClickListener(v -> reSendMsg(gxMessage));
    }

    /**
     * item 点击事件
     *
     * @param gxMessage
     * @param uploadAttachment
     */
    private void itemClicked(GXMessage gxMessage, GXUploadAttachment uploadAttachment) {
        // Any status other than Sending opens the attachment's file with OpenFileUtil, or shows a
        // file-not-found toast when there is no attachment record.
        switch (gxMessage.getStatus()) {
            case Sending:
                toggleSending(uploadAttachment);
                break;
            default:
                if (null != uploadAttachment) {
                    OpenFileUtil.openFile(context, uploadAttachment.getFile());
                } else {
                    ToastUtil.showShort(context, "文件不存在");
                }
        }
    }

    // 开始/暂停文件发送
    private void toggleSending(GXUploadAttachment uploadAttachment) {
        // Without an attachment record there is nothing to pause or resume.
        if (null == uploadAttachment) {
            return;
        }
        // SENDING pauses and PAUSE resumes, both by attachment id; any other upload status leaves
        // the transfer alone.
        if (uploadAttachment.getStatus() == GXUploadFileStatus.SENDING) {
            GXClient.getInstance().getChatManager().pauseSendFile(uploadAttachment.getId());
        } else if (uploadAttachment.getStatus() == GXUploadFileStatus.PAUSE) {
            GXClient.getInstance().getChatManager().continueSendFileMessage(uploadAttachment.getId());
        }
    }
}
