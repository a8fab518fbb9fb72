/*
 * Chooses and draws outgoing file messages that are still uploading or failed to send, and keeps
 * the row current from client events. accept routes a message here, and newMessageViewHandler
 * inflates the right-side file row and wraps it in the inner handler. bindMessage fills in the
 * name, size and time. It then reads the upload attachment record by message id to set the button
 * text, the progress bar and the click action: pause or continue while sending, or open the file
 * after a failure. The handler registers itself as a message listener at bind time. Upload
 * progress and cancel events update the row in place, while receipts, failures and completion call
 * notifyDataSetChanged, and destroy unregisters the listener.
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
import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.model.msg.FileMessage;
import com.eltetec.android.utils.OpenFileUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

import java.util.List;

/**
 * 用来展示上传中的文件外发消息View样式
 *
 */
public class OutogoigFileUploadingMessageViewTemplate implements MessageViewTemplate{
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
    	View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_file_right, null);
    	return new FileOutogoigMessageViewHandler(convertView,adapter);
    }

    /**
     * Only outgoing FILE messages with status Sending or SendFailed match. For example, an
     * outgoing file at SentToServer returns false here and matches the valid-file template
     * instead, if its local file is valid.
     */
    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        if (message.getMessageContentType() != GXMessageContentType.FILE) {
            return false;
        }
        if (GXMessageWay.Outgoing != message.getWay()) {
            return false;
        }
        if (GXMessageStatus.Sending == message.getStatus() || GXMessageStatus.SendFailed == message.getStatus()) {
            return true;
        }
        return false;
    }

    /**
     * Row handler that is also the GXMessageListener it registers, so one object both draws the
     * row and reacts to transfer events for the message it last bound.
     */
    private class FileOutogoigMessageViewHandler extends AbstractMessageViewHandler implements GXMessageListener{
    	private View convertView;
    	private GXMessageListener messageListener;
    	private ChatMessageAdapter adapter;
    	private ImageView fileIcon;
    	private TextView messageBody;
    	private TextView messageTime;
    	private ImageView messageStatus;
    	private TextView startButton; // 暂停发送 / 继续发送, 失败时显示失败提示
    	private TextView fileSize;
    	private ProgressBar uploadProgressBar;
    	private LinearLayout clickLayout;
    	/**
    	 * Set in bindMessage before the listener is registered, so callbacks compare event ids
    	 * against the most recently bound message.
    	 */
    	private GXMessage currentMsg=null;
    	private FileOutogoigMessageViewHandler(View convertView,ChatMessageAdapter adapter){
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
    	 * Removes the listener stored by the last bindMessage call.
    	 */
    	@Override
        public void destroy(){
        	MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
        }

		@Override
		public void bindMessage(GXMessage message, int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			this.currentMsg=message;
			// Each bind creates a new wrapper and keeps it in messageListener, so destroy and the
			// receipt callbacks remove the one added here.
			messageListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
            MessageUtil.addMessageEventHandler(GXClient.getInstance(), messageListener);
            // The name and size come from the adapter's message at this position, while the status
            // and time come from the message passed in. On null this returns early, leaving the
            // click handlers and long-click from any earlier bind.
            final GXMessage m = adapter.getMessage(position);
            if (m == null) return;
            messageBody.setText(m.getFileMessageContent().getFileName());
            fileSize.setText(FileUtils.FormetFileSize(m.getFileSize()));
            messageTime.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
			try{
				// Only Sending and SendFailed do any work, which matches what accept lets through.
				switch (message.getStatus()) {
	                case Sending:
	                	final FileMessage fileMessage=message.getFileMessageContent();
	                	if(fileMessage==null) return;
	                	// The attachment is looked up by message id. transferUploadDataSending
	                	// likewise matches attachment ids against message ids.
	                	final GXUploadAttachment attachment=GXClient.getInstance().getChatManager().getGXUploadAttachment(message.getMsgId());
	                	// With no attachment record, or one with no status, startButton gets no click
	                	// handler.
	                	if(attachment==null || attachment.getStatus()==null) {
	                		startButton.setOnClickListener(null);
	                		break;
	                	}
	                	fileIcon.setBackgroundResource(FileUtils.getMimeBgType(fileMessage.getMimeType()));
	                	// Any upload status other than SENDING or PAUSE leaves the button text,
	                	// progress bar and status icon as they were, but the click handler below
	                	// is still attached.
	                	if(GXUploadFileStatus.SENDING==attachment.getStatus()){//正在发送中
	                		updateStatus(GXMessageStatus.Sending,GXUploadFileStatus.SENDING,false);
	                		updateProgress(fileMessage.getFileSize(),attachment.getSendSize());
	                	}else if(GXUploadFileStatus.PAUSE==attachment.getStatus()){//暂停发送中
	                		updateStatus(GXMessageStatus.Sending,GXUploadFileStatus.PAUSE,false);
	                	}
	                	// The click reads attachment.getStatus() when tapped, not when bound, so
	                	// each tap toggles based on the record's status at that moment.
	                	startButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try{
									if(GXUploadFileStatus.SENDING==attachment.getStatus()){//如果正在发送中,则暂停发送
										GXClient.getInstance().getChatManager().pauseSendFile(attachment.getId());
										updateStatus(GXMessageStatus.Sending,GXUploadFileStatus.PAUSE,false);
									}else if(GXUploadFileStatus.PAUSE==attachment.getStatus()){//如果为是暂停发送中状态,则继续发送
										// continueSendFileMessage reports success as a boolean. On
										// false, a toast is shown and the row keeps its paused
										// look.
										if(GXClient.getInstance().getChatManager().continueSendFileMessage(message.getMsgId())){
											updateStatus(GXMessageStatus.Sending,GXUploadFileStatus.SENDING,false);
											updateProgress(fileMessage.getFileSize(),attachment.getSendSize());
										}else{
											ToastUtil.showToast(activity, "继续发送失败");
										}
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							} 
						});
	                	break;
	                case SendFailed:
	                	final GXUploadAttachment failedAttachment=GXClient.getInstance().getChatManager().getGXUploadAttachment(message.getMsgId());
	                	if(failedAttachment==null ||  failedAttachment.getStatus()==null) {
	                		startButton.setOnClickListener(null);
	                		break;
	                	}
	                	// In this case the icon comes from the attachment's file, whereas the
	                	// Sending case uses the MIME type.
	                	fileIcon.setBackgroundResource(FileUtils.getMimeBgFile(failedAttachment.getFile()));
	                	// The third argument is true when the attachment has a file, which makes
	                	// updateStatus show "文件下载失败". With no file it shows "文件发送失败".
	                	updateStatus(GXMessageStatus.SendFailed,GXUploadFileStatus.FAIL,failedAttachment.getFile() != null ? true : false);
	                	startButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Tapping opens the file only when one exists; otherwise the tap
								// does nothing.
								if(failedAttachment.getFile()!=null){
									OpenFileUtil.openFile(activity, failedAttachment.getFile());
								}
							} 
						});
	                	break;
	                default:
	                	break;
				}
				
			}catch(Exception e){
				Logger.e(e.getMessage(),e);
			}
			clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message));
		}
		
		/**
		 * Sets the button text, progress bar visibility and status icon from the message and
		 * upload statuses. isReceiver matters only in the SendFailed case.
		 */
		private void updateStatus(GXMessageStatus msgStatus,GXUploadFileStatus fileStatus,boolean isReceiver){
			switch (msgStatus){
			case Sending:
				if(GXUploadFileStatus.SENDING==fileStatus){
					startButton.setText("暂停发送");
					uploadProgressBar.setVisibility(View.VISIBLE);
					messageStatus.setVisibility(View.GONE);
				}else if(GXUploadFileStatus.PAUSE==fileStatus){
					startButton.setText("继续发送");
					uploadProgressBar.setVisibility(View.GONE);
					messageStatus.setVisibility(View.GONE);
					messageStatus.setBackgroundResource(R.mipmap.msg_unsend);
				}
				// Every Sending call writes fileStatus back to currentMsg's upload attachment,
				// even for statuses not handled above. transferUploadCanceled and
				// transferUploadFailed later read this value. currentMsg must carry file content
				// with an upload attachment here, or this line throws.
				currentMsg.getFileMessageContent().getUploadAttachment().setStatus(fileStatus);
				break;
			case SendFailed://服务端发送失败
				startButton.setText(isReceiver?"文件下载失败":"文件发送失败");
				uploadProgressBar.setVisibility(View.GONE);
				messageStatus.setVisibility(View.VISIBLE);
				messageStatus.setBackgroundResource(R.mipmap.msg_unsend);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Turns bytes sent into a whole percentage. If either value is null the bar is left
		 * unchanged.
		 */
		private void updateProgress(Long fileSize,Long sent){
			if(fileSize==null || sent==null) return;
			// An empty file shows a full bar; this case also avoids dividing by zero.
			if(fileSize==0L){
				uploadProgressBar.setProgress(100);
			}else{
				// The product is computed in long before the cast, so large files do not overflow.
				// Integer division rounds down: 2,500 of 10,000 bytes gives 250000/10000 = 25.
				uploadProgressBar.setProgress((int) (sent*100L/fileSize));
			}
		}

		@Override
		public View getView() {
			return convertView;
		}

		@Override
		public void onSendingMessage(GXMessage message) {}

		@Override
		public void onReceiveMessage(GXMessage message) {}

		@Override
		public void onReceiveSynchronizeMessage(GXMessage message) {}

		/**
		 * A server receipt for this message is ignored if currentMsg is already SentToClient.
		 * Otherwise the listener is dropped and the list refreshed.
		 */
		@Override
		public void onReceiveServerReceipt(GXMessage message) {
			if(message.getMsgId().equals(currentMsg.getMsgId()) &&  GXMessageStatus.SentToClient!=currentMsg.getStatus()){
				MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Any client receipt for this message drops the listener and refreshes the list, with no
		 * status check.
		 */
		@Override
		public void onReceiveClientReceipt(GXMessage message) {
			if(message.getMsgId().equals(currentMsg.getMsgId())){
				MessageUtil.removeMessageEventHandler(GXClient.getInstance(), messageListener);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * This keeps the listener registered and is ignored once currentMsg is SentToServer or
		 * SentToClient.
		 */
		@Override
		public void onSendFailed(GXMessage message) {
			if(message.getMsgId().equals(currentMsg.getMsgId()) &&  GXMessageStatus.SentToServer!=currentMsg.getStatus() && GXMessageStatus.SentToClient!=currentMsg.getStatus()){
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onReceivedOfflineMessages(List<GXMessage> offlineMessage) {}

		/**
		 * Each progress event for this message forces the sending look and then moves the bar,
		 * whatever state the row showed before.
		 */
		@Override
		public void transferUploadDataSending(GXUploadAttachment outgoingFile,long fileSize,long sent) {
			if (currentMsg.getMsgId().equals(outgoingFile.getId())) {
				updateStatus(GXMessageStatus.Sending,GXUploadFileStatus.SENDING,false);
				updateProgress(fileSize, sent);
			}
		}

		/**
		 * A cancel shows the paused state unless the message is already SentToServer or
		 * SentToClient, or its upload attachment is already SENT.
		 */
		@Override
		public void transferUploadCanceled(GXUploadAttachment outgoingFile) {
			if (currentMsg.getMsgId().equals(outgoingFile.getId()) &&  GXMessageStatus.SentToServer!=this.currentMsg.getStatus() && GXMessageStatus.SentToClient!=this.currentMsg.getStatus() && GXUploadFileStatus.SENT!=this.currentMsg.getFileMessageContent().getUploadAttachment().getStatus()) {
				updateStatus(GXMessageStatus.Sending,GXUploadFileStatus.PAUSE,false);
			}
		}

		/**
		 * Uses the same guard as the cancel callback, but refreshes the whole list instead of
		 * changing this row.
		 */
		@Override
		public void transferUploadFailed(GXUploadAttachment outgoingFile) {
			if (currentMsg.getMsgId().equals(outgoingFile.getId()) &&   GXMessageStatus.SentToServer!=this.currentMsg.getStatus() && GXMessageStatus.SentToClient!=this.currentMsg.getStatus() && GXUploadFileStatus.SENT!=this.currentMsg.getFileMessageContent().getUploadAttachment().getStatus()) {
				adapter.notifyDataSetChanged();////异常发送失败
			}
		}

		/**
		 * Refreshes with no status guard. The listener stays registered until a receipt arrives or
		 * destroy runs.
		 */
		@Override
		public void transferUploadComplete(GXUploadAttachment outgoingFile) {
			if (currentMsg.getMsgId().equals(outgoingFile.getId())) {//文件真实发送成功
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * The download callbacks are empty, because this row follows only uploads.
		 */
		@Override
		public void transferDownloadCompleteInit(String fileMsgId) {}

		@Override
		public void transferDownloadComplete(GXDownloadAttachment downloadFile) {}

		@Override
		public void transferDownloadFailed(GXDownloadAttachment downloadFile) {}

		@Override
		public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {}

		@Override
		public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long received) {}
		
	}
}
