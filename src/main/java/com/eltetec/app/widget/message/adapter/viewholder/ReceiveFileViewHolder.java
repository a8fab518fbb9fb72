/*
 * Binds an incoming file message row in a chat list. It fills the file name, size and time from
 * the FileMessage, then looks up the download attachment by message id and shows one of four
 * status layouts: done, in progress or paused, not started, or failed. Next it sets sender name
 * and avatar visibility from the chat type and the message's position in a run of messages. Last
 * it wires clicks to open the file, re-download it or act on the sender. Instances come only from
 * build, because the constructor is private.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.FileMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.base.utils.FileUtils;

/**
 * 接受文件
 *
 */

public class ReceiveFileViewHolder extends BaseViewHolder {
    /**
     * The file bubble; its click handler is replaced on every bind so it always refers to the
     * message last bound.
     */
    private View container;
    //用于显示用户头像
    private ImageView ivSenderIcon;
    //用于显示标识符
    private ImageView ivMsgFooter;
    //用于显示失败的标志,点击即可重新下载
    private ImageView ivSendFailed;
    //显示文件的大小
    private TextView tvFileSize;
    //显示文件的名
    private TextView tvFileName;
    //下载状态:正在下载或者暂停
    private TextView tvDownloadStatus;
    //显示下载结果: 下载成功 下载失败 未下载
    private TextView tvDownloadResult;
    //显示下载的进度
    private TextView tvProgress;
    //显示下载进度的ProgressBar
    private ProgressBar progressBar;
    //显示发送人姓名
    private TextView tvSender;
    //文件时间
    private TextView tvTime;

    /**
     * Each child view is looked up once here so later binds of this reused holder only update
     * them; each id must exist in chat_item_receive_file or the field is null.
     */
    private ReceiveFileViewHolder(View itemView) {
        super(itemView);
        ivSendFailed = itemView.findViewById(R.id.iv_send_failed);
        tvFileName = itemView.findViewById(R.id.tv_file_name);
        progressBar = itemView.findViewById(R.id.progress_upload_file);
        tvProgress = itemView.findViewById(R.id.tv_progress);
        tvDownloadStatus = itemView.findViewById(R.id.tv_download_status);
        tvDownloadResult = itemView.findViewById(R.id.tv_download_result);
        tvTime = itemView.findViewById(R.id.tv_time);
        tvFileSize = itemView.findViewById(R.id.tv_file_size);
        ivMsgFooter = itemView.findViewById(R.id.iv_msg_footer);
        tvSender = itemView.findViewById(R.id.tv_sender);
        ivSenderIcon = itemView.findViewById(R.id.iv_sender_icon);
        container = itemView.findViewById(R.id.rl_container);
    }

    /**
     * attachToRoot is false: the parent only supplies layout params, and the list adds the row
     * view itself.
     */
    public static ReceiveFileViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.chat_item_receive_file,
                parent, false);
        return new ReceiveFileViewHolder(v);
    }

    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);
        // Returns before touching any view when the content is not a FileMessage; instanceof is
        // also false for null content.
        if (!(message.getContent() instanceof FileMessage)) return;
        FileMessage fileMessage = (FileMessage) message.getContent();
        if (fileMessage == null) {
            return;
        }
        tvFileName.setText(fileMessage.getFileName());
        tvFileSize.setText(FileUtils.FormetFileSize(fileMessage.getFileSize()));
        tvTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        // Null when the chat manager has no download record for this message id; the status switch
        // below is then skipped.
        GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
        //先隐藏所有状态控件
        ivSendFailed.setVisibility(View.GONE);
        // Time and size are hidden here too, so with no attachment, or a status with no case
        // below, the row shows only name, sender views and footer.
        tvTime.setVisibility(View.GONE);
        tvFileSize.setVisibility(View.GONE);
        tvDownloadResult.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (attachment != null) {
            switch (attachment.getStatus()) {
                case Received:   //如果下载完成
                    tvTime.setVisibility(View.VISIBLE);
                    tvFileSize.setVisibility(View.VISIBLE);
                    tvDownloadResult.setVisibility(View.VISIBLE);
                    tvDownloadResult.setText(context.getString(R.string.download_success));
                    tvDownloadResult.setTextColor(ContextCompat.getColor(context, R.color.color_text_nor));
                    break;
                //暂停或者正在下载
                case Receiving:
                case Pause:
                    tvProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Percent done, with the multiply done in long before dividing so large sizes
                    // neither overflow nor truncate to 0 early; e.g. 512 bytes of 2048 gives 51200
                    // / 2048 = 25.
                    int progress = (int) (attachment.getDownSize() * 100L / message.getFileSize());
                    tvProgress.setText(progress + "%");
                    progressBar.setProgress(progress);
                    // One view serves both states, and the status decides the text: Receiving gets
                    // the downloading text and Pause gets the paused text.
                    tvDownloadStatus.setText(context.getString(attachment.getStatus() == GXDownLoadFileStatus.Receiving ? R.string.downloading : R.string.pause_download));
                    break;
                // init and NeedDownloadFromOtherIm share the not-downloaded layout through
                // fall-through.
                case init:
                case NeedDownloadFromOtherIm:  //未下载(未开始下载)
                    tvFileSize.setVisibility(View.VISIBLE);
                    tvDownloadResult.setVisibility(View.VISIBLE);
                    tvDownloadResult.setTextColor(ContextCompat.getColor(context, R.color.color_text_nor));
                    tvDownloadResult.setText(context.getString(R.string.no_download));
                    tvTime.setVisibility(View.VISIBLE);
                    break;
                case ReceiveFailed:   //下载失败
                    tvFileSize.setVisibility(View.VISIBLE);
                    tvDownloadResult.setVisibility(View.VISIBLE);
                    tvDownloadResult.setText(context.getString(R.string.download_failed));
                    tvTime.setVisibility(View.VISIBLE);
                    // color_alert sets failure apart from the normal text color used by the other
                    // result states.
                    tvDownloadResult.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
            }
        }

        // In non-single chats, MSG_START shows only the name, MSG_END only the avatar, and
        // MSG_SINGLE both. Any other value shows neither. INVISIBLE keeps the avatar's space so
        // bubbles stay aligned.
        if (type != GXConversationType.SingleChat) {
            if (msgLocation == MSG_START) {
                tvSender.setVisibility(View.VISIBLE);
                ivSenderIcon.setVisibility(View.INVISIBLE);
            } else if (msgLocation == MSG_END) {
                tvSender.setVisibility(View.GONE);
                ivSenderIcon.setVisibility(View.VISIBLE);
            } else if (msgLocation == MSG_SINGLE) {
                tvSender.setVisibility(View.VISIBLE);
                ivSenderIcon.setVisibility(View.VISIBLE);
            } else {
                tvSender.setVisibility(View.GONE);
                ivSenderIcon.setVisibility(View.INVISIBLE);
            }
            tvSender.setText(getSenderName());
            setSenderIcon(ivSenderIcon);
        } else {
            tvSender.setVisibility(View.GONE);
            ivSenderIcon.setVisibility(View.GONE);
        }

        // The lambda captures this bind's message and attachment, so a click works with the
        // download state looked up at bind time.
        container.setOnClickListener(v -> openFile(message, attachment));
        // The footer shows for the same msgLocation values (MSG_END and MSG_SINGLE) that show the
        // avatar.
        ivMsgFooter.setVisibility(msgLocation == MSG_END || msgLocation == MSG_SINGLE ? View.VISIBLE : View.INVISIBLE);
        // Wired on each bind; this handler is the path to reDownload for this message.
        ivSendFailed.setOnClickListener(v -> reDownload(message));
        // Passes the sender id to the shared handler in BaseViewHolder.
        ivSenderIcon.setOnClickListener(v -> senderIconClicked(message.getSenderId()));
    }
}
