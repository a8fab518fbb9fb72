/*
 * Builds and drives one chat row for a received file message. The constructor inflates the row
 * layout and looks up its views. bindMessage fills them from a message and its download
 * attachment, and the button's click handler starts, pauses, resumes or opens the download
 * depending on the attachment's current status. The handler also acts as the download event
 * listener through a wrapped copy, which is added to the client while a download is under way and
 * removed when it completes, fails or is canceled, or when destroy is called. Each callback
 * compares the event's id with currentMsg, the message most recently bound, so a reused row reacts
 * only to its own file.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXDownLoadFileStatus;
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
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.util.List;

public abstract class AbstractFileReceivedMessageViewHandler extends AbstractMessageViewHandler implements GXMessageListener{

	/**
	 * Wrapped form of this handler; this is what gets added to and removed from the client, so
	 * registration and removal must both use this field rather than this.
	 */
	private GXMessageListener downloadFileListener;
	
	private View convertView;

	private ChatMessageAdapter adapter;
	
	private TextView senderName;
	private ImageView fileIcon;
	private TextView messageBody;
	private TextView messageTime;
	private ImageView senderIcon;
	private TextView startButton;
	
	private ProgressBar downloadProgress;

	private TextView fileSize;
	
	private LinearLayout clickLayout;

	/**
	 * Message most recently passed to bindMessage; download callbacks and updateDownloadStatus act
	 * on it, so it must be set before any listener event arrives.
	 */
	private GXMessage currentMsg;
	
	/**
	 * Message taken from the adapter at the bound position; its file size is what a received file
	 * is checked against before opening.
	 */
	private GXMessage msg;
	
	/**
	 * Inflates the left-side file row without a parent and caches each child view, so bindMessage
	 * only fills values and never searches the layout again.
	 */
	public AbstractFileReceivedMessageViewHandler(ChatMessageAdapter adapter) {
		super();
		this.convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_file_left, null);
		this.adapter=adapter;
		dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);
		this.senderName=(TextView)convertView.findViewById(R.id.chat_item_file_left_name);
		this.fileIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_file_left_fileicon);
		this.messageBody = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_msgcount);
		this.messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_time);
		this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_left_icon);
		this.startButton = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_start);
		downloadProgress = (ProgressBar) convertView
				.findViewById(R.id.chat_item_file_left_fileicon_progress_bar);
		this.fileSize = (TextView) convertView
				.findViewById(R.id.chat_item_file_left_size);
		this.clickLayout=(LinearLayout) convertView
				.findViewById(R.id.file_left_lin);
		downloadFileListener = UIListenerWrapper.wrap(GXMessageListener.class, this);
	}
	
	/**
	 * Removes the wrapped listener; without this, a handler whose row is gone would keep receiving
	 * download events.
	 */
	public void destroy() {
		MessageUtil.removeMessageEventHandler(GXClient.getInstance(),downloadFileListener);
	}
	
	/**
	 * Writes the status onto the current message's attachment first, then sets the button label
	 * and the progress bar visibility. The bar is shown only while receiving, and any status not
	 * listed leaves the screen unchanged.
	 */
	private void updateDownloadStatus(GXDownLoadFileStatus fileStatus){
		currentMsg.getFileMessageContent().getDownloadAttachment().setStatus(fileStatus);
		switch (fileStatus) {
		case Received:
			// A received file is checked on disk against the recorded size, so a deleted or
			// truncated file gets a download prompt instead of a view label.
			startButton.setText(FileUtils.validFile(((FileMessage)currentMsg.getContent()).getFilePath(), ((FileMessage)currentMsg.getContent()).getFileSize())?"查看文件":"文件不存在，现在下载");
			downloadProgress.setVisibility(View.GONE);
			break;
		case NeedDownloadFromOtherIm:
			startButton.setText("文件正在同步中");
			downloadProgress.setVisibility(View.GONE);
			break;
		case Receiving:
			startButton.setText("暂停下载");
			downloadProgress.setVisibility(View.VISIBLE);
			break;
		case init:
			startButton.setText("下载文件");
			downloadProgress.setVisibility(View.GONE);
			break;
		case Pause:
			startButton.setText("继续下载");
			downloadProgress.setVisibility(View.GONE);
			break;
		case ReceiveFailed:
			startButton.setText("文件下载失败");
			downloadProgress.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the bar as a whole percentage using integer division. Null sizes leave the bar
	 * unchanged, and a zero total counts as complete. Example: 512 of 2048 bytes gives
	 * 512*100/2048 = 25.
	 */
	private void updateProgress(Long fileSize, Long sent) {
		if (fileSize == null || sent == null)
			return;
		if (fileSize == 0) {
			downloadProgress.setProgress(100);
		} else {
			downloadProgress.setProgress((int) ((sent * 100) / fileSize));
		}
	}
	
	public abstract boolean isShowSender();
	public abstract String getSenderName(GXMessage msg,int position,ChatMessageAdapter adapter);
	public abstract void getSenderIcon(GXMessage msg,int position,ChatMessageAdapter adapter,ImageView senderIcon);
	
	/**
	 * Fills the row in order: sender area, file name, time, size, then the attachment state, the
	 * button action and the long-click action. Any exception is logged and leaves the row only
	 * partly filled.
	 */
	@Override
	public void bindMessage(final GXMessage message, final int position,
			final ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		this.currentMsg=message;
		this.msg = adapter.getMessage(position);
		if(isShowSender()){
			String name=getSenderName(message, position, adapter);
			senderName.setText(name==null?"":name);
			getSenderIcon(message, position, adapter, senderIcon);
		}else{
			senderName.setVisibility(View.GONE);
			senderIcon.setVisibility(View.GONE);
		}
		
		// A null message at this position stops binding after the sender area, so the file fields
		// keep whatever they showed before.
		final GXMessage m = adapter.getMessage(position);
		if (m == null)
			return;
		
		try {
			messageBody.setText(m.getFileMessageContent().getFileName());
			messageTime.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(m.getMsgTime(),
					"HH:mm"));
			fileIcon.setVisibility(View.VISIBLE);
			senderIcon.setOnClickListener(new IconClickImp(message));
			fileSize.setText(FileUtils.FormetFileSize(m.getFileSize()));

			// Looked up by message id from the client's chat manager; the status read here decides
			// the button label and whether to listen for progress.
			GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(message.getMsgId());
			// With no attachment or status, the row shows a generic icon, clears the button and
			// keeps only the long-click action for this message.
			if (attachment == null || attachment.getStatus() == null) {
				fileIcon.setImageResource(R.drawable.filelist_unknowfile);
				startButton.setText("");
				startButton.setOnClickListener(null);
				downloadProgress.setVisibility(View.GONE);
				clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message));
				return;
			}
			fileIcon.setBackgroundResource(FileUtils.getMimeBgType(attachment.getMineType()));

			updateDownloadStatus(attachment.getStatus());
			// Only in-flight states register the listener and show the stored progress, so a row
			// rebound during a download resumes updating.
			if (attachment.getStatus() == GXDownLoadFileStatus.Receiving
					|| attachment.getStatus() == GXDownLoadFileStatus.NeedDownloadFromOtherIm) {
				updateProgress(attachment.getSize(), attachment.getDownSize());
				MessageUtil.addMessageEventHandler(GXClient.getInstance(),downloadFileListener);
			}

			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the attachment again at click time, since its status may have changed
					// through callbacks after binding.
					final GXDownloadAttachment attachment = GXClient.getInstance().getChatManager().getDownloadAttachment(m.getMsgId());
					if (attachment == null || attachment.getStatus() == null) {
						return;
					}

					switch (attachment.getStatus()) {
					case NeedDownloadFromOtherIm:
						updateDownloadStatus(GXDownLoadFileStatus.NeedDownloadFromOtherIm);
						break;
					case Pause:
						// Resumes only if the client reports success; otherwise the status stays
						// paused and a toast is shown.
						if (GXClient.getInstance().getChatManager().continueReceiveFile(attachment.getId())) {
							MessageUtil.addMessageEventHandler(GXClient
									.getInstance(), downloadFileListener);

							updateDownloadStatus(GXDownLoadFileStatus.Receiving);
							updateProgress(attachment.getSize(), attachment.getDownSize());
						} else {
							ToastUtil.showToast(activity, "下载文件失败");
						}
						break;
					case init:
					case ReceiveFailed:
						// Starting or retrying returns the local path, which is stored on the
						// message before listening begins; a null path means the start failed.
						String filePath=GXClient.getInstance().getChatManager().startReceiveFile(m.getMsgId());
						if(filePath!=null){
							message.setFilePath(filePath);
							MessageUtil.addMessageEventHandler(GXClient.getInstance(),downloadFileListener);
							updateDownloadStatus(GXDownLoadFileStatus.Receiving);
						}else{
							ToastUtil.showToast(activity, "下载文件失败");
						}
						break;
					case Received:
						// Opens the file only if it exists with the expected size; otherwise the
						// download is started again, the same way as in the init case.
						if (FileUtils.validFile(currentMsg.getFilePath(), AbstractFileReceivedMessageViewHandler.this.msg.getFileSize())) {
							OpenFileUtil.openFile(activity, new File(message.getFilePath()));
						} else {
							 String fPath=GXClient.getInstance().getChatManager().startReceiveFile(m.getMsgId());
							 if(fPath!=null){
								 message.setFilePath(fPath);
								 MessageUtil.addMessageEventHandler(GXClient.getInstance(),downloadFileListener);
								 updateDownloadStatus(GXDownLoadFileStatus.Receiving);
							}else{
								ToastUtil.showToast(activity, "下载文件失败");
							}
						}
						break;
					case Receiving:
						// Pauses and shows the paused label at once; the listener stays
						// registered.
						GXClient.getInstance().getChatManager().pauseReceiveFile(attachment.getId());
						updateDownloadStatus(GXDownLoadFileStatus.Pause);
						break;
					default:
						break;
					}

				}
			});
			
			clickLayout.setOnLongClickListener(new fileMsgLongClikImp(message));
			
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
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

	}

	@Override
	public void transferUploadFailed(GXUploadAttachment outgoingFile) {

	}

	@Override
	public void transferUploadCanceled(GXUploadAttachment outgoingFile) {

	}

	@Override
	public void transferUploadDataSending(GXUploadAttachment outgoingFile,long fileSize,
			long sent) {

	}

	/**
	 * Resets the row to the initial label for its own message, unless the client already lists the
	 * file as received.
	 */
	@Override
	public void transferDownloadCompleteInit(String fileMsgId) {
		if(currentMsg.getMsgId().equals(fileMsgId)){
			if(GXDownLoadFileStatus.Received!=getFileStatus(currentMsg.getMsgId())){
				updateDownloadStatus(GXDownLoadFileStatus.init);
			}
		}
	}
	
	
	/**
	 * Marks the file received and stops listening for this download.
	 */
	@Override
	public void transferDownloadComplete(GXDownloadAttachment downloadFile) {
		if(currentMsg.getMsgId().equals(downloadFile.getId())){
			updateDownloadStatus(GXDownLoadFileStatus.Received);
			MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
		}
	}

	/**
	 * A failure is shown only if the client has not already recorded the file as received; the
	 * listener is then removed.
	 */
	@Override
	public void transferDownloadFailed(GXDownloadAttachment downloadFile) {
		if(currentMsg.getMsgId().equals(downloadFile.getId())){
			if(GXDownLoadFileStatus.Received!=getFileStatus(currentMsg.getMsgId())){
				updateDownloadStatus(GXDownLoadFileStatus.ReceiveFailed);
				MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
			}
		}
	}

	/**
	 * A cancel is shown as paused, so the button offers to continue. It uses the same received
	 * check as a failure.
	 */
	@Override
	public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {
		if(currentMsg.getMsgId().equals(downloadFile.getId())){
			if(GXDownLoadFileStatus.Received!=getFileStatus(currentMsg.getMsgId())){
				updateDownloadStatus(GXDownLoadFileStatus.Pause);
				MessageUtil.removeMessageEventHandler(GXClient.getInstance(), downloadFileListener);
			}
		}
	}

	@Override
	public void transferDownloadDataSending(GXDownloadAttachment downloadFile,
			long fileSize, long received) {
		// Each progress event for this message also reasserts the receiving status before the bar
		// is updated.
		if(currentMsg.getMsgId().equals(downloadFile.getId())){
			updateDownloadStatus(GXDownLoadFileStatus.Receiving);
			updateProgress(fileSize, received);
		}
	}
	
	
	/**
	 * Reads the status the client holds for the id; this expects an attachment to exist for that
	 * id.
	 */
	private GXDownLoadFileStatus getFileStatus(String id){
		return GXClient.getInstance().getChatManager().getDownloadAttachment(id).getStatus();
	}

}
