/*
 * Queues single-file uploads and runs each one as a pooled task. The task negotiates with the
 * server, streams the file and reports progress. Each upload is also stored in the database so it
 * can be rebuilt later. The public sendFile overloads build a NegotiateUploadFile packet and a
 * database row, then add an OutgoingFileTransferTask; load rebuilds the same kind of task from
 * rows still marked as sending. A task is initialized before it runs: initialize opens the file
 * and hashes it, and run reads from that open handle. Progress, completion, failure and
 * cancellation each update the stored row first, and they notify registered OutgoingFileListeners
 * only when that update returns a non-negative result.
 */
package com.eltetec.base.file.upload;

import android.text.TextUtils;
import android.util.Pair;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.android.h5.model.WebEnvInfo;
import com.eltetec.android.listener.OutgoingFileListener;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.connect.filetransfer.FileTransferException;
import com.eltetec.base.connect.filetransfer.FileTransferFatalException;
import com.eltetec.base.connect.filetransfer.OutgoingFileTransfer;
import com.eltetec.base.db.entity.GXSingleOutgoingFileTransferProperties;
import com.eltetec.base.db.entity.GXSyncRequest;
import com.eltetec.base.invoke.CommandIds;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.job.PoolTask;
import com.eltetec.base.job.TaskExecutionException;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.GXHashUtil;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.constant.biz.RemoteCallCommandAttrIds;
import com.eltetec.im.protocol.constant.nenum.FileServerType;
import com.eltetec.im.protocol.packets.Command;
import com.eltetec.im.protocol.packets.NegotiateUploadFile;
import com.eltetec.im.protocol.packets.NegotiateUploadFileResult;
import com.eltetec.im.protocol.packets.filetransfer.ChatNotSendMessageDealType;
import com.eltetec.im.protocol.packets.filetransfer.EmptyFileTransferType;
import com.eltetec.im.protocol.packets.filetransfer.SendCommandDealType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 单文件上传JOB
 */
public class SingleFileUploadJobExecutor extends AbstractPoolJobExecutor {

	public static final String KEY = "SINGLE_OUTGOING_FILE_JOB";

	/**
	 * Receives the callbacks raised by the fire* helpers below, which are called from within
	 * OutgoingFileTransferTask.
	 */
	private GXEventListenerList<OutgoingFileListener> listenerList = new GXEventListenerList<>();

	public void addOutgoingFileListener(OutgoingFileListener l) {
		listenerList.addListener(l);
	}

	public void removeOutgoingFileListener(OutgoingFileListener l) {
		listenerList.removeListener(l);
	}

	/**
	 * Marks the stored row SENT and then notifies listeners; it does nothing if the attachment
	 * lacks an id or a file id, and it skips listeners when the update returns a negative value.
	 */
	private void fireTransferComplete(final GXUploadAttachment info) {
		if (info == null || info.getId() == null || info.getFileId() == null) {
			return;
		}
		long result = UploadFileService.getInstance(this.gxService).updateSingleOutgoingFileTransferProperties(info.getId(), GXUploadFileStatus.SENT);
		if (result < 0L) {
			return;
		}
		listenerList.fireListener(l -> l.transferComplete(info));
	}

	/**
	 * Only a FileTransferFatalException sets the row to FAIL and reaches listeners; any other
	 * throwable, including a plain FileTransferException, returns with no status change, so the
	 * row keeps its previous status.
	 */
	private void fireTransferFailed(final GXUploadAttachment info, Throwable e) {
		if (info == null || info.getId() == null || info.getFileId() == null) {
			return;
		}
		if (e != null && e instanceof FileTransferFatalException) {
			long result = UploadFileService.getInstance(this.gxService).updateSingleOutgoingFileTransferProperties(info.getId(), GXUploadFileStatus.FAIL);
			if (result < 0L) {
				return;
			}
			listenerList.fireListener(l -> l.transferFailed(info));
		} else {
			return;
		}
	}

	/**
	 * Reached when a queued task is cancelled; the row becomes PAUSE rather than FAIL.
	 */
	private void fireTransferCanceled(final GXUploadAttachment info) {
		if (info == null || info.getId() == null || info.getFileId() == null) {
			return;
		}
		long result = UploadFileService.getInstance(this.gxService).updateSingleOutgoingFileTransferProperties(info.getId(), GXUploadFileStatus.PAUSE);
		if (result < 0L) {
			return;
		}
		listenerList.fireListener(l -> l.transferCanceled(info));
	}

	private void fireTransferDataSending(final GXUploadAttachment attachment,
	                                     final long fileSize, final long sent) {
		if (attachment == null || attachment.getId() == null || attachment.getFileId() == null) {
			return;
		}
		// Persists the running byte count so that a task rebuilt by load starts its attachment
		// from it; listeners get the same sent value together with the total size.
		long result = UploadFileService.getInstance(this.gxService).updateSingleOutgoingTransferFileSentSize(attachment.getId(), sent);
		if (result < 0L) {
			return;
		}
		listenerList.fireListener(l -> l.transferDataSending(attachment, fileSize, sent));
	}

	/**
	 * Rebuilds tasks from the rows returned by findSingleSendingFile. Rows missing an id or a file
	 * id are ignored. Rows whose path is null, whose file is gone or whose file is empty are
	 * invalidated in the database instead of queued. Each remaining row gets a fresh packet with
	 * relay transfer on, a command that performs the stored remote call after the upload, and an
	 * attachment carrying the stored sent count.
	 */
	@Override
	protected List<PoolTask> load() {
		UploadFileService service = UploadFileService.getInstance(this.gxService);
		List<GXSingleOutgoingFileTransferProperties> props = service.findSingleSendingFile();
		List<PoolTask> results = new ArrayList<>();
		for (GXSingleOutgoingFileTransferProperties prop : props) {
			if (null != prop && prop.getId() != null
					&& prop.getFileId() != null) {
				File file = null == prop.getFilePath() ? null : new File(prop.getFilePath());
				if (null == prop.getFilePath() || !file.exists() || file.length() == 0) {
					// 当前文件无效，从数据库清除
					service.invalidSingleFile(prop.getId());
				} else {
					// Blank stored user or org ids fall back to the signed-in user's id and
					// current org id, so rows without them still produce a complete packet and
					// command.
					String userId = TextUtils.isEmpty(prop.getUserId()) ? gxService.getUserService().getUserInfo().getUserId() : prop.getUserId();
					String orgId = TextUtils.isEmpty(prop.getOrgId()) ? gxService.getUserService().getUserInfo().getCurOrgId() : prop.getOrgId();
					NegotiateUploadFile packet = new NegotiateUploadFile();
					packet.setUserId(userId);
					packet.setFileId(UUID.fromString(prop.getFileId()));
					packet.setFileName(prop.getFileName());
					packet.setFileSize(prop.getFileSize());
					packet.setMimeType(prop.getMimeType());
					packet.setRelayTransfer(true);
					packet.setOrgId(orgId);
					// A missing transfer type defaults to 0, and a missing file server type
					// defaults to NON_FLOW_BIZ.
					packet.setTransType(prop.getTransType() == null ? 0 : prop.getTransType());
					packet.setFileServerType(prop.getFileServiceType() == null ? FileServerType.NON_FLOW_BIZ.getId() : prop.getFileServiceType());
					try {
						packet.setHash(GXHashUtil.getHash(file));
						// Files of at most 262144 bytes (256 KB) reuse the whole-file hash as the
						// slice hash; larger files get the two-argument hash with 262144. For
						// example, a 100000-byte file uses one hash for both fields, while a
						// 300000-byte file computes two.
						if (file.length() <= 262144L) {
							// 小文件直接用整个文件的hash作为sliceHash
							packet.setSliceHash(packet.getHash());
						} else {
							packet.setSliceHash(GXHashUtil.getHash(file, 262144L));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					Command command = new Command();
					// The command takes the row id as its UUID; rows written by sendFile use the
					// file id there, so the value must parse as a UUID.
					command.setId(UUID.fromString(prop.getId()));
					command.setFrom(new PeerId(userId));
					command.setTo(new PeerId(prop.getToId(), prop.getToComponentId()));
					command.setCommandType(Command.TYPE_CALL);
					command.setCommandId(CommandIds.REMOTE_CALL);
					command.setStringAttribute(RemoteCallCommandAttrIds.TO_ORG_ID, orgId);
					command.setStringAttribute(3, userId);
					if (!TextUtils.isEmpty(prop.getPluginId())) {
						command.setStringAttribute(RemoteCallCommandAttrIds.TO_PLUGIN_ID, prop.getPluginId());
					}
					if (!TextUtils.isEmpty(prop.getBeanName())) {
						command.setStringAttribute(RemoteCallCommandAttrIds.TO_BEAN_NAME, prop.getBeanName());
					}
					if (!TextUtils.isEmpty(prop.getMethodName())) {
						command.setStringAttribute(RemoteCallCommandAttrIds.TO_METHOD_NAME, prop.getMethodName());
					}
					// Args are copied whenever non-null, even if empty, while the plugin, bean and
					// method attributes are set only for non-empty text.
					if (prop.getArgs() != null) {
						command.setStringAttribute(RemoteCallCommandAttrIds.PARAMS, prop.getArgs());
					}
					SendCommandDealType commandDealType = new SendCommandDealType();
					commandDealType.setCommand(command);
					packet.setFileSuccessDealType(commandDealType);
					GXUploadAttachment info = new GXUploadAttachment(prop.getId(),prop.getFileId(),prop.getSent(),new File(prop.getFilePath()),prop.getStatus());
					OutgoingFileTransferTask task = new OutgoingFileTransferTask(packet, info);
					results.add(task);
				}
			}

		}
		return results;
	}

	/**
	 * Delegates to the overload below with a new random UUID as the file id.
	 */
	public Pair<String, String> sendFile(String filePath, String sessionId,
	                                     String flowType, String bizType, int fileServerType, int dealType,
	                                     Command command,
	                                     WebEnvInfo webEnvInfo) {
		String fileId = UUID.randomUUID().toString();
		return sendFile(fileId, filePath, sessionId, flowType, bizType, fileServerType, dealType, command, webEnvInfo);
	}

	/**
	 * @param dealType         command 为空时生效，0:空的处理类型，其他:发送聊天消息
	 * @return 文件ID与文件hash，失败时为null
	 */
	public Pair<String, String> sendFile(String fileId, String filePath, String sessionId,
	                                     String flowType, String bizType, int fileServerType, int dealType,
	                                     Command command,
	                                     WebEnvInfo webEnvInfo) {
		// fileId must be empty or a valid UUID string, because UUID.fromString throws outside the
		// try blocks; webEnvInfo must be non-null. Null is returned when the path is not an
		// existing regular file or when persisting the row throws, and in either case no task is
		// queued.
		if(TextUtils.isEmpty(fileId)){
			fileId = UUID.randomUUID().toString();
		}
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			NegotiateUploadFile packet = new NegotiateUploadFile();
			packet.setFileId(UUID.fromString(fileId));
			packet.setFileName(file.getName());
			packet.setFileSize(file.length());
			String mimeType = FileUtils.getMimeType(file);
			packet.setMimeType(mimeType);
			packet.setRelayTransfer(false);
			packet.setFlowType(flowType);
			packet.setBizType(bizType);
			packet.setToImInstanceId(webEnvInfo.getOrgInstance());
			packet.setOrgId(webEnvInfo.getOrgId());
			packet.setPluginId(webEnvInfo.getPluginId());
			packet.setTransType(0);
			packet.setFileServerType(fileServerType);
			packet.setUserId(webEnvInfo.getUserId());
			try {
				packet.setHash(GXHashUtil.getHash(file));
				if (file.length() <= 262144L) {
					// 小文件直接用整个文件的hash作为sliceHash
					packet.setSliceHash(packet.getHash());
				} else {
					packet.setSliceHash(GXHashUtil.getHash(file, 262144L));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The receiving component id is built from the org instance; for example, an instance
			// of "abc" gives "flow-comp.abc".
			String toComponentId = "flow-comp." + webEnvInfo.getOrgInstance();
			GXSingleOutgoingFileTransferProperties prop = new GXSingleOutgoingFileTransferProperties();
			prop.setId(packet.getFileId().toString());
			// With no command, dealType picks the post-upload action: 0 gives
			// EmptyFileTransferType, and any other value gives a ChatNotSendMessageDealType bound
			// to sessionId. With a command, its PARAMS attribute is also kept as the row's args.
			if (command == null) {
				if(dealType == 0){
					packet.setFileSuccessDealType(new EmptyFileTransferType());
				}else{
					ChatNotSendMessageDealType chatNotSendMessageDealType = new ChatNotSendMessageDealType();
					chatNotSendMessageDealType.setSessionId(sessionId);
					packet.setFileSuccessDealType(chatNotSendMessageDealType);
				}
			} else {
				SendCommandDealType commandDealType = new SendCommandDealType();
				commandDealType.setCommand(command);
				packet.setFileSuccessDealType(commandDealType);
				prop.setArgs(command.getStringAttribute(RemoteCallCommandAttrIds.PARAMS));
			}
			try {
				// 记录到数据库，便于连接断开时继续传输
				prop.setBid(sessionId);
				prop.setFileId(packet.getFileId().toString());
				prop.setFileName(packet.getFileName());
				prop.setFilePath(filePath);
				prop.setFileSize(packet.getFileSize());
				prop.setMimeType(packet.getMimeType());
				prop.setStatus(GXUploadFileStatus.SENDING);
				prop.setSent(0l);
				prop.setToComponentId(toComponentId);
				prop.setPluginId(webEnvInfo.getPluginId());
				prop.setBizType(bizType);
				prop.setFlowType(flowType);
				prop.setFileServiceType(fileServerType);
				prop.setTransType(0);
				prop.setOrgId(webEnvInfo.getOrgId());
				prop.setUserId(webEnvInfo.getUserId());
				// The row is persisted before the task is queued, so if persisting fails nothing
				// is queued and null is returned.
				gxService.getEntityService().persist(prop);
				GXUploadAttachment attachment = new GXUploadAttachment(prop.getId(),packet.getFileId().toString(), 0l,file, GXUploadFileStatus.SENDING);
				OutgoingFileTransferTask task = new OutgoingFileTransferTask(
						packet, attachment);
				this.addTask(task);
				// The returned hash is the GXHashUtil value computed above, converted by MD5ToStr;
				// initialize later sets the packet hash again from its own MD5 pass.
				return new Pair<>(packet.getFileId().toString(), GXHashUtil.MD5ToStr(packet.getHash()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/***
	 * 发送单文件，传输完成后发送command命令
	 */
	public void sendFile(GXSyncRequest params, String fileId, String filePath, Command command) {
		// Follows the same flow as the WebEnvInfo overload, with these differences. Org, plugin,
		// biz type, file server type and target component come from params, and the user id comes
		// from the signed-in client. Flow type and instance id are empty strings. A non-null
		// command is required, because its PARAMS attribute is read before the inner try. Failures
		// are only printed, and nothing is returned.
		if(TextUtils.isEmpty(fileId)){
			fileId = UUID.randomUUID().toString();
		}
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			NegotiateUploadFile packet = new NegotiateUploadFile();
			packet.setFileId(UUID.fromString(fileId));
			packet.setFileName(file.getName());
			packet.setFileSize(file.length());
			String mimeType = FileUtils.getMimeType(file);
			packet.setMimeType(mimeType);
			packet.setRelayTransfer(false);
			packet.setFlowType("");
			packet.setBizType(params.getBizType());
			packet.setToImInstanceId("");
			packet.setOrgId(params.getOrgId());
			packet.setPluginId(params.getPluginId());
			packet.setTransType(0);
			packet.setFileServerType(params.getFileServerType());
			packet.setUserId(GXClient.getInstance().getUserInfoManager().getUserId());

			try {
				packet.setHash(GXHashUtil.getHash(file));
				if (file.length() <= 256 * 1024) { // 256K
					// 小文件直接用整个文件的hash作为sliceHash
					packet.setSliceHash(packet.getHash());
				} else {
					packet.setSliceHash(GXHashUtil.getHash(file, 256 * 1024)); // 256K
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 当文件传输完成后向指定组件发送command命令
			GXSingleOutgoingFileTransferProperties prop = new GXSingleOutgoingFileTransferProperties();
			prop.setId(packet.getFileId().toString());
			SendCommandDealType commandDealType = new SendCommandDealType();
			commandDealType.setCommand(command);
			packet.setFileSuccessDealType(commandDealType);
			prop.setArgs(command.getStringAttribute(RemoteCallCommandAttrIds.PARAMS));
			try {
				// 记录到数据库，便于连接断开时继续传输
				prop.setBid("");
				prop.setFileId(packet.getFileId().toString());
				prop.setFileName(packet.getFileName());
				prop.setFilePath(filePath);
				prop.setFileSize(packet.getFileSize());
				prop.setMimeType(packet.getMimeType());
				prop.setStatus(GXUploadFileStatus.SENDING);
				prop.setSent(0l);
				prop.setToComponentId(params.getComponentId());
				prop.setPluginId(params.getPluginId());
				prop.setBizType(params.getBizType());
				prop.setFlowType("");
				prop.setFileServiceType(params.getFileServerType());
				prop.setTransType(0);
				prop.setOrgId(params.getOrgId());
				prop.setUserId(packet.getUserId());
				gxService.getEntityService().persist(prop);
				GXUploadAttachment attachment = new GXUploadAttachment(prop.getId(),packet.getFileId().toString(),0l,file,GXUploadFileStatus.SENDING);
				OutgoingFileTransferTask task = new OutgoingFileTransferTask(
						packet, attachment);
				this.addTask(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int getMaxWorkingTasks() {
		return 5;
	}

	/**
	 * One upload; the pool calls initialize, which opens the file and hashes it, before run. reset
	 * releases the transfer between attempts, and cleanup releases both the transfer and the file
	 * handle.
	 */
	private class OutgoingFileTransferTask implements PoolTask {

		private NegotiateUploadFile packet;

		/**
		 * Created anew on each run from the packet, and closed by reset and cleanup.
		 */
		private OutgoingFileTransfer oft;

		/**
		 * Opened in initialize and kept open across runs; reset rewinds it and cleanup closes it.
		 */
		private RandomAccessFile raf;

		private boolean initialized;
		private GXUploadAttachment attachment;

		private OutgoingFileTransferTask(NegotiateUploadFile packet, GXUploadAttachment attachment) {
			this.packet = packet;
			this.attachment = attachment;
		}

		/**
		 * Negotiates the upload. Unless the server answers STATUS_REUSE_FILE, it connects and
		 * streams the file in 10240-byte chunks, starting from the offset the transfer reports,
		 * until the transfer says it is complete or the file is exhausted. Both paths end in
		 * fireTransferComplete. An IOException becomes a TaskExecutionException without a cause,
		 * and a FileTransferException becomes one that wraps it; onError tells the two apart.
		 */
		@Override
		public void run() {
			try {
				long lastTime = -1L;

				oft = GXClient.getInstance().getGxService().getConnectionService()
						.createOutgoingFileTransfer(packet);
				// 结果类型为2时不发送数据，直接视为完成
				if (oft.getResult().getResultType() != NegotiateUploadFileResult.STATUS_REUSE_FILE) {
					oft.connect();
					// Resumes at the transfer's sent count; for example, with 40960 bytes already
					// sent, reading starts at byte 40960 and sent counts up from there.
					raf.seek(oft.getSent());
					byte[] data = new byte[10240]; // 10K
					int len;
					long sent = oft.getSent();
					while (!oft.isCompleted()
							&& ((len = raf.read(data)) > 0)) {
						oft.sendData(data, 0, len);
						sent += len;
						// 不超过1.5秒，并且文件没有传完时不修改数据库
						if (lastTime != -1
							&& System.currentTimeMillis() - lastTime < 1500) {
							// Within the 1500 ms window, only the chunk that brings sent up to the
							// file size goes on to reporting.
							if (sent != oft.getFileSize()) {
								continue;
							}
						}
						// Progress is written at most about every 1500 ms, but the first chunk
						// (lastTime still -1) and the final chunk are always written. For a
						// 25000-byte file sent in under 1.5 s, 10240 is reported, 20480 is skipped
						// and 25000 is reported.
						attachment.setSendSize(sent);
						fireTransferDataSending(attachment, oft.getFileSize(), sent);
						lastTime = System.currentTimeMillis();
						LoggerUtil.d("job:"+attachment.getFile().getName()+":"+sent);
					}
				}
				// Reached with no data sent when the server reuses the file, or after the loop
				// stops on completion or end of file.
				fireTransferComplete(attachment);
				LoggerUtil.d("job:文件上传完成:"+attachment.getFile().getName());
			} catch (IOException e) {
				throw new TaskExecutionException("文件读取错误");
			} catch (FileTransferException e) {
				throw new TaskExecutionException(e.getMessage(), e);
			}
		}

		@Override
		public String getTaskId() {
			return attachment.getId();
		}

		@Override
		public String getTaskDescription() {
			return "Outgoing file transfer for -- " + attachment.getFile().getName();
		}

		/**
		 * Must run before run: opens the file read-only, computes an MD5 over all of it in 100 KB
		 * reads, stores it as the packet hash and rewinds to 0 before setting initialized. Both
		 * I/O failures and a missing algorithm become a TaskExecutionException without a cause,
		 * which onError treats as fatal.
		 */
		@Override
		public void initialize(GXService gxService) {
			try {
				raf = new RandomAccessFile(attachment.getFile(), "r");
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] data = new byte[1024*100]; // 100K
				int len = raf.read(data);
				while (len >= 0) {
					digest.update(data, 0, len);
					len = raf.read(data);
				}
				byte[] hash = digest.digest();
				packet.setHash(hash);
				raf.seek(0);
				initialized = true;
			} catch (IOException e) {
				throw new TaskExecutionException("计算文件Hash失败");
			} catch (NoSuchAlgorithmException e) {
				throw new TaskExecutionException("计算文件Hash失败");
			}
		}

		@Override
		public void cancel() {
		}

		/**
		 * Turns an error into a boolean for the pool. Fatal transfer errors and unrecognized
		 * throwables mark the row FAIL and return false. A non-fatal FileTransferException returns
		 * true and leaves the row unchanged, because fireTransferFailed ignores non-fatal errors.
		 * A TaskExecutionException with a cause is judged by that cause; for example, one thrown
		 * from run around a FileTransferException returns true.
		 */
		@Override
		public boolean onError(Throwable e) {
			if (e instanceof FileTransferFatalException) {
				fireTransferFailed(attachment, e);
				return false;
			} else if (e instanceof FileTransferException) {
				fireTransferFailed(attachment, e);
				return true;
			} else if (e instanceof TaskExecutionException) {
				Throwable cause = e.getCause();
				if (cause == null) {
					fireTransferFailed(attachment, new FileTransferFatalException(e.getMessage(), e));
					return false;
				} else {
					return onError(cause);
				}
			}
			fireTransferFailed(attachment, new FileTransferFatalException(e.getMessage(), e));
			return false;
		}

		/**
		 * Rewinds the file, closes the current transfer and switches the packet to relay transfer
		 * for the next negotiation; the file handle stays open for another run.
		 */
		@Override
		public void reset() {
			try {
				if (raf != null) {
					raf.seek(0);
				}
			} catch (IOException e) {
				LoggerUtil.w(e.getMessage(), e);
			}
			if (oft != null) {
				oft.close();
			}
			packet.setRelayTransfer(true);
		}

		/**
		 * Either field may still be null if initialize or run never created it, hence the checks.
		 */
		@Override
		public void cleanup() {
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

		/**
		 * A task removed from the queue has its row set to PAUSE through fireTransferCanceled.
		 */
		@Override
		public void onCancelFromQueue() {
			fireTransferCanceled(attachment);
		}
	}

}
