/*
 * Uploads outgoing file attachments as pool tasks, capped at one working task. Tasks come from
 * three places: load() rebuilds them from stored upload records, and sendFile and
 * sendFileWithoutPersist add them directly. Each OutgoingFileTransferTask hashes its file in
 * initialize, negotiates a transfer through the connection service, streams the file and reports
 * progress. The private fire* methods write the new upload status to UploadFileService first and
 * notify message listeners only if that write returns a non-negative count. Several paths also
 * clear the shared FileUtils.isSendingLogFile flag when the file is today's log file.
 */
package com.eltetec.base.file.upload;

import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.connect.filetransfer.FileTransferException;
import com.eltetec.base.connect.filetransfer.FileTransferFatalException;
import com.eltetec.base.connect.filetransfer.OutgoingFileTransfer;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImMessageContent;
import com.eltetec.base.db.entity.GXOutgoingFileTransferProperties;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.PoolTask;
import com.eltetec.base.job.TaskExecutionException;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.GXHashUtil;
import com.eltetec.im.protocol.constant.nenum.FileServerType;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.NegotiateUploadFile;
import com.eltetec.im.protocol.packets.NegotiateUploadFileResult;
import com.eltetec.im.protocol.packets.filetransfer.SendMessageDealType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上传任务管理
 */
public class OutgoingMsgFileJobExecutor extends AbstractPoolJobExecutor {
	public static final String KEY = "OUTGOING_FILE_JOB";

	@Override
	protected int getMaxWorkingTasks() {
		// A limit of 1 means uploads are worked one at a time.
		return 1;
	}

	@Override
	protected List<PoolTask> load() {
		// 加载待上传文件
		UploadFileService uploadFileService = UploadFileService
				.getInstance(gxService);
		// Builds one task per record from findSendingFile that has ids, a non-empty file on disk
		// and a stored message.
		List<GXOutgoingFileTransferProperties> files = uploadFileService
				.findSendingFile();
		List<PoolTask> uploadFileList = new ArrayList<PoolTask>();

		for (GXOutgoingFileTransferProperties properties : files) {
			// Records without an id or outgoing file id are skipped silently and are not marked
			// invalid.
			if (properties == null || properties.getId() == null
					|| properties.getOutgoingFileId() == null) {
				continue;
			}
			File file = properties.getFilePath() == null ? null
					: new File(properties.getFilePath());
			// A missing or zero-length file is reported through invalidFile before the record is
			// skipped.
			if (file == null || !file.exists()
					|| file.length() == 0) {
				uploadFileService.invalidFile(properties.getId());
				continue;
			}
			// An empty org id falls back to the current user's org.
			String orgId = TextUtils.isEmpty(properties.getOrgId()) ? gxService
					.getUserService().getUserInfo().getCurOrgId()
					: properties.getOrgId();
			// 协商报文
			NegotiateUploadFile negotiateUploadFile = new NegotiateUploadFile();
			negotiateUploadFile.setUserId(gxService.getUserService()
					.getUserInfo().getUserId());
			// UUID.fromString is outside both try blocks, so a malformed outgoing file id throws
			// IllegalArgumentException out of load() itself.
			negotiateUploadFile.setFileId(UUID.fromString(properties
					.getOutgoingFileId()));
			negotiateUploadFile.setFileName(properties.getFileName());
			negotiateUploadFile.setFileSize(properties.getFileSize());
			negotiateUploadFile.setMimeType(properties.getMimeType());
			negotiateUploadFile.setRelayTransfer(true);
			negotiateUploadFile.setOrgId(orgId);
			// A null trans type defaults to 0, and a null server type defaults to the SINGLE_CHAT
			// id.
			negotiateUploadFile.setTransType(properties.getTransType() == null ? 0
					: properties.getTransType());
			negotiateUploadFile
					.setFileServerType(properties.getFileServiceType() == null ? FileServerType.SINGLE_CHAT
							.getId() : properties.getFileServiceType());
			try {
				negotiateUploadFile.setHash(GXHashUtil.getHash(file));
				// 不超过一个分片时，分片Hash即整个文件的Hash
				if (file.length() <= 262144L) {
					negotiateUploadFile.setSliceHash(negotiateUploadFile
							.getHash());
				} else {
					negotiateUploadFile.setSliceHash(GXHashUtil.getHash(file,
							262144L));
				}
			} catch (IOException e1) {
				// A hashing failure is only printed and the task is still built. initialize later
				// replaces the whole-file hash with an MD5, but the slice hash keeps whatever was
				// set here.
				e1.printStackTrace();
			}

			// If the entity lookup returns null, the getMessage() call throws, and the catch below
			// logs it and skips the record.
			try {
				// 查找对应的消息。
				Message message = gxService.getEntityService()
						.get(GXImMessageContent.class,
								properties.getId()).getMessage();
				if (message == null) {
					continue;
				}
				
				SendMessageDealType messageFileTransferType = new SendMessageDealType();
				messageFileTransferType.setMessage(message);
				
				negotiateUploadFile
						.setFileSuccessDealType(messageFileTransferType);
				GXUploadAttachment info = new GXUploadAttachment(
						properties.getId(), properties.getOutgoingFileId(),
						properties.getSent(),new File(properties.getFilePath()),properties.getGXUploadFileStatus());

				// 创建上传任务
				OutgoingFileTransferTask task = new OutgoingFileTransferTask(
						negotiateUploadFile,info);
				uploadFileList.add(task);
			} catch (Exception e) {
				LoggerUtil.e(e.getMessage(), e);
				continue;
			}
		}

		return uploadFileList;
	}
	
	/**
	 * Task ids are the record or message id (info.getId()), so passing a message id here cancels
	 * the matching queued or running task.
	 */
	public void pauseSendFile(String msgId){
		if(msgId == null){
			return ;
		}
		cancelTask(msgId);
	}

	//仅发送文件，发送状态需要组件自己处理
	public void sendFileWithoutPersist(Message message,File file){
		try{
			if(message == null|| file == null || !file.exists() || file.length() == 0){
				return ;
			}
			// 协商报文
			NegotiateUploadFile negotiateUploadFile = new NegotiateUploadFile();
			// Unlike load(), relay transfer is off here. reset() turns it back on before any
			// retry.
			negotiateUploadFile.setFileId(message.getId());
			negotiateUploadFile.setFileName(file.getName());
			negotiateUploadFile.setFileSize(file.length());
			negotiateUploadFile.setMimeType(FileUtils.getMimeType(file));
			negotiateUploadFile.setRelayTransfer(false);

			SendMessageDealType messageFileTransferType = new SendMessageDealType();
			messageFileTransferType.setMessage(message);

			negotiateUploadFile
					.setFileSuccessDealType(messageFileTransferType);
			// The attachment id is a fresh random UUID, so pauseSendFile cannot reach this task by
			// message id, and the store updates in the fire* methods use that random key.
			GXUploadAttachment info = new GXUploadAttachment(UUID.randomUUID().toString(), message.getId()
					.toString(), 0,file, GXUploadFileStatus.SENDING);

			// 创建上传任务
			OutgoingFileTransferTask task = new OutgoingFileTransferTask(
					negotiateUploadFile,info);
			addTask(task);
		}catch(Exception e){
			LoggerUtil.e(e.getMessage(),e);
		}
	}

	/**
	 * Throws IllegalStateException for a null upload file, a null negotiation packet or an empty
	 * path. Otherwise it queues a task keyed by msgId and returns true.
	 */
	public boolean sendFile(UploadFile uploadFile, String msgId) {
		LoggerUtil.i("uploadFile = " +uploadFile+ ", msgId = " + msgId);
		if (uploadFile != null && uploadFile.getNegotiateUploadFile()!=null) {
			if(TextUtils.isEmpty(uploadFile.getFilePath())){
				throw new IllegalStateException("invalid upload file");
			}
			File file = new File(uploadFile.getFilePath());
			NegotiateUploadFile request = uploadFile.getNegotiateUploadFile();
			
			GXUploadAttachment info = new GXUploadAttachment(msgId, request.getFileId()
					.toString(), 0,file, GXUploadFileStatus.SENDING);
			
			OutgoingFileTransferTask task = new OutgoingFileTransferTask(
					request, info);
			addTask(task);
			return true;
		} else {
			throw new IllegalStateException("invalid upload file");
		}

	}

	/**
	 * Lifecycle: initialize opens the file and hashes it, run streams it, onError classifies
	 * failures, reset rewinds before a retry and cleanup releases the file and transfer. run
	 * depends on raf, so initialize has to run first.
	 */
	private class OutgoingFileTransferTask implements PoolTask {
		private boolean initialized;
		/**
		 * Written by cancel() and polled by run()'s loop, so it is atomic for visibility across
		 * threads.
		 */
		private AtomicBoolean canceled = new AtomicBoolean(false);	
		private NegotiateUploadFile packet;
		private OutgoingFileTransfer oft;
		private RandomAccessFile raf;
		private GXUploadAttachment info;


		private OutgoingFileTransferTask(NegotiateUploadFile packet,GXUploadAttachment info) {
			this.packet = packet;
			this.info = info;
		}

		public void run() {
			try {
				oft = GXClient.getInstance().getGxService()
				.getConnectionService().createOutgoingFileTransfer(this.packet);
				LoggerUtil.i("OutgoingFileTransfer = " + oft);
				// 结果类型为2时无需再上传数据
				if(!(oft.getResult().getResultType() == NegotiateUploadFileResult.STATUS_REUSE_FILE)){
					oft.connect();	
					// Checks for cancellation again after connect, which can block, and before any
					// data is read.
					if(canceled.get()){
						fireTransferCanceled(info);
						return ;
					}

					// Resumes from the offset the server reports. If oft.getSent() is 30720,
					// reading starts at byte 30720 and the running count starts from there.
					raf.seek(oft.getSent());
					byte[] buf = new byte[10240];
					int i;
					long sent = oft.getSent();
					// -1 means no progress has been reported yet, so the first chunk always fires
					// a progress event.
					long fireTime =- 1;
					// Stops on cancel, on server-side completion, or at end of file, where read
					// returns -1.
					while(!canceled.get() && !oft.isCompleted() && (i = raf.read(buf)) > 0){
						oft.sendData(buf, 0, i);
						sent += i;

						// Throttles progress to roughly once per 1.5 s. With chunks 0.4 s apart,
						// about every fourth chunk reports. The chunk that reaches the full file
						// size always reports.
						if(fireTime != -1 && (System.currentTimeMillis() - fireTime <1500L && sent != oft.getFileSize())) {
							continue;
						}
						
						//进度
						fireTransferDataSending(info, oft.getFileSize(), sent);
						fireTime = System.currentTimeMillis();
						LoggerUtil.d("job:" + info.getFile().getName() + ":" + sent);
					}

					if(canceled.get()){
						fireTransferCanceled(info);
						return ;
					}	
				}

				// 上传完成
				fireTransferComplete(info);
				LoggerUtil.d("job:" + "文件上传完成" + ":" +info.getFile().getName());
			} catch (IOException e) {
				throw new TaskExecutionException("文件读取错误");
			} catch (FileTransferException e){
				throw new TaskExecutionException(e.getMessage(),e);
			}

		}

		@Override
		public String getTaskId() {			
			return info.getId();
		}

		@Override
		public String getTaskDescription() {
			return "Outgoing file transfer for -- " + info.getFile().getName();
		}

		@Override
		public void initialize(GXService gxService) {
			try {
				// Opens the file and digests all of it as MD5 in 100 KB blocks. The handle stays
				// open for run() and is closed in cleanup().
				raf = new RandomAccessFile(info.getFile(), "r");
				// 计算文件hash
				MessageDigest md = MessageDigest.getInstance("MD5");
				
				byte[]buffer = new byte[102400];
				int c = raf.read(buffer);
				
				while (c >= 0) {
					md.update(buffer,0,c);
					c = raf.read(buffer);
				}
				byte[] hash = md.digest();
				packet.setHash(hash);
				// Rewinds after hashing. run() seeks to the resume offset anyway.
				raf.seek(0);

				initialized = true;
			} catch (IOException | NoSuchAlgorithmException e) {
				// Thrown without a cause, so onError reports it as a fatal failure.
				throw new TaskExecutionException("计算文件Hash失败");
			}

		}


		@Override
		public boolean onError(Throwable t) {
			// Returns true only for a non-fatal FileTransferException. fireTransferFailed ignores
			// non-fatal throwables, so that case stores no FAIL status.
			if (t instanceof FileTransferFatalException) {
				fireTransferFailed(info, t);
				if(FileUtils.isTodayLogFile(info.getFile())){
					FileUtils.isSendingLogFile = false;
				}
				return false;
			}else if(t instanceof FileTransferException){
				fireTransferFailed(info, t);
				return true;
			} else if (t instanceof TaskExecutionException) {
				//发生在initialize和run
				Throwable c = t.getCause();
				// A TaskExecutionException without a cause comes from a read or hash failure and
				// is wrapped as fatal. One with a cause is classified by that cause.
				if (c == null) {
					fireTransferFailed(info, new FileTransferFatalException(
							t.getMessage(), t));
					if(FileUtils.isTodayLogFile(info.getFile())){
						FileUtils.isSendingLogFile = false;
					}
					return false;
				} else {
					return onError(c);
				}
			}

			// Any other throwable counts as fatal.
			fireTransferFailed(info, new FileTransferFatalException(
					t.getMessage(), t));

			if(FileUtils.isTodayLogFile(info.getFile())){
				FileUtils.isSendingLogFile = false;
			}
			return false;
		}

		@Override
		public void reset() {
			// Rewinds the file and closes the current transfer so a retry starts a fresh
			// negotiation. A rewind error is only logged.
			try {
				if (raf != null)
					raf.seek(0);
			} catch (IOException e) {
				LoggerUtil.w(e.getMessage(), e);
			}

			if (oft != null) {
				oft.close();
			}
			// Forces relay transfer on for the retry, including tasks created by
			// sendFileWithoutPersist.
			packet.setRelayTransfer(true);
		}

		@Override
		public void cleanup() {
			// Closes the transfer before the file. An error while closing the file is only logged.
			if (oft != null) {
				oft.close();
			}

			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				LoggerUtil.w(e.getMessage(), e);
			}
		}

		@Override
		public boolean isInitialized() {
			return initialized;
		}

		@Override
		public void cancel() {
            // Only sets the flag. run() reacts after connect, before each chunk and after the
            // loop.
            canceled.set(true);
		}

		@Override
		public void onCancelFromQueue() {
			// Removal before running is reported the same way as a cancel during upload.
			fireTransferCanceled(info);
		}

	}

	// 先更新上传信息，再通知监听器
	private void fireTransferComplete(final GXUploadAttachment info) {	
		// Attachments without an id or file id are ignored.
		if(info == null || info.getId() == null || info.getFileId() == null){
			return ;
		}
		UploadFileService uploadFileService = UploadFileService.getInstance(gxService);
		// A negative count from the store ends the method before the message update and listener
		// calls.
		long count = uploadFileService.updateOutgoingFileTransferProperties(info.getId(), GXUploadFileStatus.SENT);
		if(count < 0)
			return ;

		try{
			GXImMessageContent msg = gxService.getEntityService().get(GXImMessageContent.class, info.getId());
			if(msg != null){
				//更新消息状态
				gxService.getMessageService().processServerReceipt(UUID.fromString(info.getId()));
			}
		}catch(Exception e){
			LoggerUtil.e(e.getMessage(),e);
		}


		info.setStatus(GXUploadFileStatus.SENT);
		gxService.getMessageService().getMessageListeners().fireListener(
				listener -> listener.transferUploadComplete(info));
		
		//发送日志文件结束。
		if(FileUtils.isTodayLogFile(info.getFile())){
			FileUtils.isSendingLogFile = false;
		}
	}
	
	private void fireTransferCanceled(final GXUploadAttachment info){
		if(info == null || info.getId() == null || info.getFileId() == null){
			return ;
		}
		// A cancel is stored and reported as PAUSE.
		long count = UploadFileService.getInstance(gxService).updateOutgoingFileTransferProperties(info.getId(), GXUploadFileStatus.PAUSE);
		if(count < 0){
			return ;
		}
		info.setStatus(GXUploadFileStatus.PAUSE);				
		gxService.getMessageService().getMessageListeners().fireListener(
				listener -> listener.transferUploadCanceled(info));
		//发送日志文件结束。
		if(FileUtils.isTodayLogFile(info.getFile())){
			FileUtils.isSendingLogFile = false;
		}
	}
	
	private void fireTransferFailed(final GXUploadAttachment info,final Throwable t){
		if(info == null || info.getId() == null || info.getFileId() == null){
			return ;
		}		
		// Only fatal failures are stored as FAIL. Other throwables leave the stored status
		// unchanged.
		if(t == null || !(t instanceof FileTransferFatalException)){
			return ;
		}
		long count = UploadFileService.getInstance(gxService).updateOutgoingFileTransferProperties(info.getId(), GXUploadFileStatus.FAIL);
		if(count < 0){
			return ;
		}
		try{
			GXImMessageContent msg = gxService.getEntityService().get(GXImMessageContent.class, info.getId());
			if(msg != null){
				// The message service hears of the failure before the transfer listeners do.
				gxService.getMessageService().notifyMessageSendFailed(msg.getMessage());
			}
			
		}catch(PersistException e){
			LoggerUtil.e(e.getMessage(),e);	
		}
		
		
		info.setStatus(GXUploadFileStatus.FAIL);
		gxService.getMessageService().getMessageListeners().fireListener(
				listener -> listener.transferUploadFailed(info));
	}
	
	private void fireTransferDataSending(final GXUploadAttachment info,final long fileSize,final long sent){
		if(info == null || info.getId() == null || info.getFileId() == null)
			return ;
		// Stores the sent byte count, then marks the attachment SENDING and passes the file size
		// and sent count to the listeners.
		long count = UploadFileService.getInstance(gxService).updateOutgoingTransferFileSentSize(info.getId(), sent);
		if(count < 0){
			return ;
		}
		info.setSendSize(sent);
		info.setStatus(GXUploadFileStatus.SENDING);
		gxService.getMessageService().getMessageListeners().fireListener(
				listener -> listener.transferUploadDataSending(info,fileSize,sent));
	}

}
