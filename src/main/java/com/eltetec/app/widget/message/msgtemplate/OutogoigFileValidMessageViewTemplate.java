/*
 * Chooses outgoing file messages that reached the server or the peer and whose local file passes
 * FileUtils.validFile, then draws them with the same right-side file row as the uploading
 * template. The handler fills in the name, size, time and icon, picks the delivery icon from the
 * status, hides the progress bar, and makes the button open the local file. It registers no
 * listener, so the row changes only when the adapter binds it again.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.utils.OpenFileUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

import java.io.File;

/**
 * 用来展示成功发送且本地文件有效的文件外发消息样式
 *
 */
public class OutogoigFileValidMessageViewTemplate implements MessageViewTemplate{
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_file_right, null);
    	return new FileValidMessageViewHandler(convertView, adapter);
    }
    /**
     * Accepts the sent statuses that the uploading template rejects. The file check runs last, so
     * it only runs for outgoing FILE messages at SentToServer or SentToClient.
     */
    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        boolean acceptState;
    	acceptState = message.getMessageContentType() == GXMessageContentType.FILE && GXMessageWay.Outgoing == message.getWay() &&
        		(GXMessageStatus.SentToServer == message.getStatus() || GXMessageStatus.SentToClient == message.getStatus());
        if (!acceptState) {
            return false;
        }
        return FileUtils.validFile(message.getFilePath(), message.getFileSize());
    }
    
    /**
     * Row handler for a delivered file. Every value is set at bind time, and no events are tracked
     * afterward.
     */
    private class FileValidMessageViewHandler extends AbstractMessageViewHandler{
    	private View convertView;
    	private ChatMessageAdapter adapter;
    	private ImageView fileIcon;
    	private TextView messageBody;
    	private TextView messageTime;
    	private ImageView messageStatus;
    	private TextView startButton; // 查看文件 / 上传成功
    	private TextView fileSize;
    	private ProgressBar uploadProgressBar;
    	private LinearLayout clickLayout;
    	private FileValidMessageViewHandler(View convertView,ChatMessageAdapter adapter){
    		this.convertView=convertView;
    		this.adapter=adapter;
    		this.dateTimeView=(TextView) convertView.findViewById(R.id.chat_datetime);
    		this.fileIcon=(ImageView) convertView.findViewById(R.id.chat_item_file_right_fileicon);
    		this.messageBody=(TextView) convertView.findViewById(R.id.chat_item_file_right_msgcount);
    		this.messageTime=(TextView) convertView.findViewById(R.id.chat_item_file_right_time);
    		this.messageStatus=(ImageView) convertView.findViewById(R.id.chat_item_file_right_status);
    		this.startButton=(TextView) convertView.findViewById(R.id.chat_item_file_right_start);
    		this.fileSize=(TextView) convertView.findViewById(R.id.chat_item_file_right_size);
    		this.uploadProgressBar=(ProgressBar) convertView.findViewById(R.id.chat_item_file_right_progress_bar);
    		this.clickLayout=(LinearLayout) convertView.findViewById(R.id.file_right_lin);
    	}
    	
    	
        /**
         * Nothing is registered, so there is nothing to remove.
         */
        @Override
        public void destroy(){}

		@Override
		public void bindMessage(final GXMessage message, int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
            // As in the uploading row, the name and size come from the adapter's message, and the
            // path, time and status come from the message passed in. On null the row returns early
            // without updating.
            GXMessage m = adapter.getMessage(position);
            if (m == null) return;
            messageBody.setText(m.getFileMessageContent().getFileName());
            fileSize.setText(FileUtils.FormetFileSize(m.getFileSize()));
            fileIcon.setBackgroundResource(FileUtils.getMimeBgFile(new File(message.getFilePath())));
            messageTime.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
			messageStatus.setVisibility(View.VISIBLE);
			// Any other status leaves the status icon's background as it was.
			switch(message.getStatus()){
            case SentToServer:messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2s);break;
            case SentToClient:messageStatus.setBackgroundResource(R.mipmap.exsys_msg_c2c);break;
            default:break;
			}
			startButton.setVisibility(View.VISIBLE);
			uploadProgressBar.setVisibility(View.GONE);
			try{
					// The text is "查看文件" when a download attachment exists for this message id,
					// and "上传成功" otherwise. In both cases, tapping opens the local file at the
					// message's path.
					GXDownloadAttachment downloadFileTransferProperties= GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
					startButton.setText(downloadFileTransferProperties!=null?"查看文件":"上传成功");
					startButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							OpenFileUtil.openFile(activity, new File(message.getFilePath()));
						}
					});
			}catch(Exception e){
				Logger.e(e.getMessage(),e);
			}
			clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message));
		}

		@Override
		public View getView() {
			return convertView;
		}
		
    }
}
