/*
 * Runs resumable file downloads as pooled tasks: each task writes into its local file and checks
 * an MD5 digest against the server hash. It reports progress, completion, failure or cancellation.
 * New downloads enter through receiveFile, and load rebuilds tasks for records still marked as
 * downloading, resuming after the bytes already on disk. Each task's initialize hashes the
 * existing file content, run streams the rest from a DownloadFileTransfer, onError sorts failures,
 * and reset and cleanup close the connection and rewind or close the file. The private fire
 * methods first store the new status or received size through DownloadFileService, and stop if
 * that returns a negative value; otherwise they notify the message service's listeners and then
 * this executor's own listener list.
 */
package com.eltetec.base.file.download;

import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.listener.DownloadFileListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.connect.filetransfer.DownloadFileTransfer;
import com.eltetec.base.connect.filetransfer.FileTransferException;
import com.eltetec.base.connect.filetransfer.FileTransferFatalException;
import com.eltetec.base.db.entity.GXDownloadFileTransferProperties;
import com.eltetec.base.db.entity.GXImMessageProperties;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.job.PoolTask;
import com.eltetec.base.job.TaskExecutionException;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.NegotiateDownloadFile;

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
 * Task ids are the DownloadFileTransferInfo ids, so cancelFileDownload and the stored status
 * updates key on the same string given to receiveFile or read from the stored record.
 */
public class DownloadFileJobExecutor extends AbstractPoolJobExecutor {

    /**
     * Public identifier string for this executor; nothing in this class reads it.
     */
    public static final String KEY = "DOWNLOAD_FILE_JOB";

    /**
     * Executor-level listeners, called after the message service's listeners in each fire method.
     */
    private  GXEventListenerList<DownloadFileListener> listenerList = new GXEventListenerList<>();



    public void addDownloadFileListener(DownloadFileListener downloadFileListener) {
        listenerList.addListener(downloadFileListener);
    }

    public void removeDownloadFileListener(DownloadFileListener downloadFileListener) {
        listenerList.removeListener(downloadFileListener);
    }

    //初始通知下载文件完毕
    public void fireTransferFile(String msgId){
        // Only notifies: unlike the private fire methods, no stored status changes here, and
        // message listeners are called first.
        gxService.getMessageService().getMessageListeners().fireListener(l -> {
            l.transferDownloadCompleteInit(msgId);
        });
        listenerList.fireListener(l -> {
            l.transferCompleteInit(msgId);
        });
    }

    /**
     * Needs the id, session id and file id; a null in any of them makes the call a silent no-op,
     * as in every fire method below.
     */
    private void  fireTransferComplete(DownloadFileTransferInfo downloadFileTransferInfo) {

        if (downloadFileTransferInfo == null || downloadFileTransferInfo.getId() == null ||
                downloadFileTransferInfo.getDownloadSessionId() == null|| downloadFileTransferInfo.getDownloadFileId() == null)
            return;


        //如果不是只下载文件，则发送文件下载完毕消息回执
        boolean onlyDownloadFile  = isFileOnlyDownload(downloadFileTransferInfo.getId());
        if(!onlyDownloadFile){
            // The receipt goes out before the status update, so a failing update still leaves the
            // receipt sent but skips all listener calls.
            DownloadFileService.getInstance(gxService).sendFileReceivedReptMsg(downloadFileTransferInfo.getDownloadFileId());

        }

        // A negative result from the update stops here, before any listener sees the completion.
        if (DownloadFileService.getInstance(gxService).updateDownloadFileTransferProperties(downloadFileTransferInfo.getId(),GXDownLoadFileStatus.Received)<0)
            return;

        //语音更改下载状态
        if(!onlyDownloadFile&&downloadFileTransferInfo.getMimeType() !=null&&downloadFileTransferInfo.getMimeType().equals("audio/exsyschat")){
            // Voice messages of mime type audio/exsyschat that belong to a real message also get
            // that message marked complete with the local path.
            gxService.getMessageService().completeDownloadVoiceMessage(downloadFileTransferInfo.getId(), downloadFileTransferInfo.getFilePath());
        }

        // Snapshot handed to message listeners; downSize is the value run last stored in info.
        GXDownloadAttachment gxDownloadAttachment = new GXDownloadAttachment();
        gxDownloadAttachment.setDownSize(downloadFileTransferInfo.getDownSize());
        gxDownloadAttachment.setId(downloadFileTransferInfo.getId());
        gxDownloadAttachment.setFile(downloadFileTransferInfo.getFile());
        gxDownloadAttachment.setFileId(downloadFileTransferInfo.getDownloadFileId());
        gxDownloadAttachment.setMineType(downloadFileTransferInfo.getMimeType());
        gxDownloadAttachment.setStatus(GXDownLoadFileStatus.Received);
        gxService.getMessageService().getMessageListeners().fireListener(l -> {
            l.transferDownloadComplete(  gxDownloadAttachment);
        });


         listenerList.fireListener(l -> {
            l.transferComplete(downloadFileTransferInfo);
        });

    }



    /**
     * Only a FileTransferFatalException has any effect: the record becomes ReceiveFailed and both
     * listener sets are told; any other throwable, null included, is ignored.
     */
    private void fireTransferFailed(DownloadFileTransferInfo downloadFileTransferInfo, Throwable t) {

        if (downloadFileTransferInfo == null || downloadFileTransferInfo.getId() == null ||
                downloadFileTransferInfo.getDownloadSessionId() == null|| downloadFileTransferInfo.getDownloadFileId() == null)
            return;        //失败
            if (t!=null&&t instanceof FileTransferFatalException) {
                if (DownloadFileService.getInstance(gxService).updateDownloadFileTransferProperties(downloadFileTransferInfo.getId(),GXDownLoadFileStatus.ReceiveFailed)<0)
                    return;
                GXDownloadAttachment gxDownloadAttachment = new GXDownloadAttachment();
                gxDownloadAttachment.setDownSize(downloadFileTransferInfo.getDownSize());
                gxDownloadAttachment.setId(downloadFileTransferInfo.getId());
                gxDownloadAttachment.setFile(downloadFileTransferInfo.getFile());
                gxDownloadAttachment.setFileId(downloadFileTransferInfo.getDownloadSessionId());
                gxDownloadAttachment.setMineType(downloadFileTransferInfo.getMimeType());
                gxDownloadAttachment.setStatus(GXDownLoadFileStatus.ReceiveFailed);
                gxService.getMessageService().getMessageListeners().fireListener(l -> {
                    l.transferDownloadFailed(  gxDownloadAttachment);
                });

                listenerList.fireListener(l -> {

                    l.transferFailed(downloadFileTransferInfo);
                });
            }


    }

    /**
     * A cancel is stored as Pause; message listeners get it through transferDownloadFailed with
     * status Pause, while executor listeners get transferCanceled.
     */
    private void fireTransferCanceled(DownloadFileTransferInfo downloadFileTransferInfo) {

        if (downloadFileTransferInfo == null || downloadFileTransferInfo.getId() == null ||
                downloadFileTransferInfo.getDownloadSessionId() == null|| downloadFileTransferInfo.getDownloadFileId() == null)
            return;        //取消
        if (DownloadFileService.getInstance(gxService).updateDownloadFileTransferProperties(downloadFileTransferInfo.getId(),GXDownLoadFileStatus.Pause)<0)
            return;
        GXDownloadAttachment gxDownloadAttachment = new GXDownloadAttachment();
        gxDownloadAttachment.setDownSize(downloadFileTransferInfo.getDownSize());
        gxDownloadAttachment.setId(downloadFileTransferInfo.getId());
        gxDownloadAttachment.setFile(downloadFileTransferInfo.getFile());
        gxDownloadAttachment.setFileId(downloadFileTransferInfo.getDownloadSessionId());
        gxDownloadAttachment.setMineType(downloadFileTransferInfo.getMimeType());
        gxDownloadAttachment.setStatus(GXDownLoadFileStatus.Pause );
        gxService.getMessageService().getMessageListeners().fireListener(l -> {
            l.transferDownloadFailed(gxDownloadAttachment);
        });

        listenerList.fireListener(l -> {

            l.transferCanceled(downloadFileTransferInfo);
        });


    }

    /**
     * sentSize is the running byte count including bytes present before resuming, and is stored as
     * the received size before any listener is called; run sets info's downSize to the same value
     * just before.
     */
    private void fireTransferDataSending(DownloadFileTransferInfo downloadFileTransferInfo, long totalSize, long sentSize) {


        if (downloadFileTransferInfo == null || downloadFileTransferInfo.getId() == null ||
                downloadFileTransferInfo.getDownloadSessionId() == null|| downloadFileTransferInfo.getDownloadFileId() == null)
            return;        //正在传送

        if (DownloadFileService.getInstance(gxService).updateDownloadTransferFileReceiveSize(downloadFileTransferInfo.getId(),sentSize)<0)
            return;
        GXDownloadAttachment gxDownloadAttachment = new GXDownloadAttachment();
        gxDownloadAttachment.setDownSize(downloadFileTransferInfo.getDownSize());
        gxDownloadAttachment.setId(downloadFileTransferInfo.getId());
        gxDownloadAttachment.setFile(downloadFileTransferInfo.getFile());
        gxDownloadAttachment.setFileId(downloadFileTransferInfo.getDownloadFileId());
        gxDownloadAttachment.setMineType(downloadFileTransferInfo.getMimeType());
        gxDownloadAttachment.setStatus(GXDownLoadFileStatus.Receiving );

        gxService.getMessageService().getMessageListeners().fireListener(l -> {
            l.transferDownloadDataSending(gxDownloadAttachment,totalSize,sentSize);
        });

        listenerList.fireListener(l -> {

            l.transferDataSending(downloadFileTransferInfo,totalSize,sentSize);
        });


    }



    /**
     * downloadSessionFileId becomes the task id and the record id for status updates; it is not
     * checked for null here, and with null every fire method returns early. The token and file ids
     * are passed on as their UUID strings.
     */
    public void receiveFile(IncomingFile incomingFile,String downloadSessionFileId) {
        if (incomingFile == null || incomingFile.getNegotiateDownloadFile()==null
                || incomingFile.getFilePath()==null)
            return;
        
        DownloadFileTransferInfo downloadFileTransferInfo = new DownloadFileTransferInfo(downloadSessionFileId,
                incomingFile.getNegotiateDownloadFile().getDownloadTokenId().toString(),
                incomingFile.getNegotiateDownloadFile().getFileId().toString(),
                new File(incomingFile.getFilePath()));
        DownloadFileTransferTask downloadFileTransferTask = new DownloadFileTransferTask( incomingFile.getNegotiateDownloadFile() ,
                downloadFileTransferInfo);
        
        
        // run relies on initialize having opened raf and created the digest.
        addTask(downloadFileTransferTask);
    }

    /**
     * Cancels by task id, which has to be the string passed as downloadSessionFileId to
     * receiveFile or stored as the record id.
     */
    public void cancelFileDownload(String downloadFileId) {
        if (downloadFileId == null) return;
        cancelTask(downloadFileId);
    }

    /**
     * 已经提前下载文件
     */
    private boolean  isFileOnlyDownload(String msgId){

        //需要只判断消息ID
        if (GXStringUtils.isEmpty(msgId))
            return true;
        // Returns true when the id is empty, no message exists or the message has no properties;
        // only a message with properties counts as a message transfer, which then gets a receipt
        // and voice handling.
        Message message = gxService.getMessageService().getMessage(msgId);
        if(message ==null){
           return true;
        }

        GXImMessageProperties properties = gxService.getMessageService().getMessageProperties(msgId);
        if (properties != null) return false;

      return true;

    }

    /**
     * Builds one task per stored record still downloading; records missing any id or the path are
     * skipped.
     */
    @Override
    protected List<PoolTask> load() {
        DownloadFileService downloadFileService = DownloadFileService.getInstance(gxService);
        List<GXDownloadFileTransferProperties> pendingList = downloadFileService.findDownloadingFile();
        List<IncomingFile> fileList = new ArrayList<IncomingFile>();
        List<PoolTask> downloadFileList = new ArrayList<PoolTask>();
        for (GXDownloadFileTransferProperties properties: pendingList) {
            if (properties == null||properties.getId() == null ||
                    properties.getDownloadSessionId() == null||
                    properties.getDownloadFileId() == null ||
                    properties.getFilePath() == null)
                continue;
            File file = new File(properties.getFilePath());
            // A missing file is recreated empty, parent folders included, so the download restarts
            // at offset 0; if creation fails the record is skipped and its stored state is left as
            // is.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null) parent.mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    continue;
                }
            }
            NegotiateDownloadFile negotiateDownloadFile = new NegotiateDownloadFile();
            // Stored ids have to be UUID strings; otherwise UUID.fromString throws
            // IllegalArgumentException, which is not caught here.
            negotiateDownloadFile.setDownloadTokenId(UUID.fromString(properties.getDownloadSessionId()));
            negotiateDownloadFile.setFileId(UUID.fromString(properties.getDownloadFileId()));
            // The resume point is the current file length: with 4000 bytes on disk the packet
            // carries start offset 4000, and run seeks there before writing.
            negotiateDownloadFile.setStartOffset(file.length());
            fileList.add(new IncomingFile(negotiateDownloadFile, properties.getFilePath()));
            DownloadFileTransferInfo downloadFileTransferInfo = new DownloadFileTransferInfo(properties.getId(),
                    properties.getDownloadSessionId(), properties.getDownloadFileId(), file);
            DownloadFileTransferTask downloadFileTransferTask = new DownloadFileTransferTask(negotiateDownloadFile,
                    downloadFileTransferInfo);

            downloadFileList.add(downloadFileTransferTask);
        }
        return downloadFileList;

    }

    /**
     * Limit of five that the pool base class reads as its number of working tasks.
     */
    @Override
    protected int getMaxWorkingTasks() {
        return 5;
    }

    /**
     * Holds one download's file handle, running MD5 digest and connection; initialize opens the
     * file, run streams into it, and reset or cleanup close the connection.
     */
    private class DownloadFileTransferTask implements PoolTask {

        private NegotiateDownloadFile packet;
        private DownloadFileTransferInfo info;
        private boolean initialized;
        private RandomAccessFile raf;
        /**
         * Covers every byte of the file: existing ones hashed in initialize plus each chunk run
         * writes, so it can be compared with the server's whole-file hash.
         */
        private MessageDigest messageDigest;
        private DownloadFileTransfer dft;
        /**
         * Set by cancel, possibly from another thread, and checked between reads, so a cancel
         * takes effect only after the current readData returns.
         */
        private AtomicBoolean canceled = new AtomicBoolean(false);

        private DownloadFileTransferTask(NegotiateDownloadFile packet, DownloadFileTransferInfo info) {
            this.packet = packet;
            this.info = info;
        }

        public String getTaskId() {
            return info.getId();
        }

        public String getTaskDescription() {
            return "download file transfer for -- " + info.getFileName();
        }

        public void run() {

            try {

                // Created from the packet, which carries the token id, file id and start offset.
                dft = gxService.getGxClient().getGxService().getConnectionService().createIncomingFileTransfer(packet);

                dft.connect();

                // A cancel that arrived during connect is reported before any byte is written.
                if (canceled.get()) {
                    fireTransferCanceled(info);
                    return;
                }

                // -1 makes the first chunk always fire a progress event.
                long lastFired = -1;
                // Writing continues at the stored offset, and total starts from the file length,
                // so progress counts earlier bytes too.
                raf.seek(packet.getStartOffset());
                long total = raf.length(); // length, not position
                byte[] buf = new byte[1024 * 10];
                int len;
                while (!canceled.get() && (len = dft.readData(buf)) > 0) {
                    raf.write(buf, 0, len);
                    messageDigest.update(buf, 0, len);
                    total += len;
                    // Progress fires on the first chunk, then at most once per 1500 ms, and also
                    // when total reaches the server size; resuming at 4000 of 10000 bytes, the
                    // event at total 10000 fires even inside the 1500 ms window.
                    if (lastFired == -1 || System.currentTimeMillis() - lastFired >= 1500 || total == dft.getFileSize()) {
                        info.setDownSize(total);
                        fireTransferDataSending(info, dft.getFileSize(), total);
                        lastFired = System.currentTimeMillis();
                        LoggerUtil.d("job:"+info.getFileName()+":"+total);
                    }
                }

                if (canceled.get()) {
                    fireTransferCanceled(info);
                } else {
                    // digest() also resets the digest, so after truncation a retry starts hashing
                    // from empty.
                    if (FileUtils.isBytesEquals(dft.getHash(), messageDigest.digest())) {
                        LoggerUtil.d("job:文件下载完成:"+info.getDownloadFileId());
                        fireTransferComplete(info);
                    } else {
                        LoggerUtil.d("文件下载失败 Hash不匹配："+info.getDownloadFileId());
                        // The open file is truncated in place, so the next offset is 0.
                        raf.setLength(0);
                        // Thrown inside the try, so the catch below wraps it in a
                        // TaskExecutionException with this exception as cause, which onError
                        // unwraps.
                        throw  new FileTransferException("Hash不匹配");
                    }
                }

            } catch (IOException e) {
                // The IOException is not kept as cause, so onError finds a TaskExecutionException
                // with no cause and reports it as fatal, marking the record ReceiveFailed.
                throw new TaskExecutionException("文件读取错误");
            }catch (FileTransferException e){
                throw   new TaskExecutionException(e.getMessage(),e);
            }

        }

        /**
         * Opens the file read/write and hashes all existing bytes, so after resuming the final
         * digest covers the whole file.
         */
        public void initialize(GXService gxService) {
            try {
                // MD5 is looked up before the file is opened, so its failure leaves nothing to
                // close.
                messageDigest = MessageDigest.getInstance("MD5");
                raf = new RandomAccessFile(info.getFile(), "rw");
                byte[] buf = new byte[100 * 1024];
                int len = raf.read(buf);
                while (len >= 0) {
                    messageDigest.update(buf, 0, len);
                    len = raf.read(buf);
                }
                raf.seek(0);      // reset position so we can start writing
                initialized = true;
            } catch (NoSuchAlgorithmException e) {
                throw new TaskExecutionException("计算文件Hash失败");
            } catch (IOException e) {
                // Closes the handle opened above before reporting the failure, since initialized
                // stays false.
                try {
                    if (raf != null)
                        raf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                throw new TaskExecutionException("计算文件Hash失败");
            }
        }

        /**
         * Checks the throwable and its direct cause: fatal transfer errors mark the record
         * ReceiveFailed and return false, while a plain FileTransferException such as the hash
         * mismatch returns true. A TaskExecutionException is re-examined through its cause, and
         * anything else is wrapped as fatal.
         */
        public boolean onError(Throwable t) {
            if (t instanceof FileTransferFatalException
                    || (t.getCause() != null && t.getCause() instanceof FileTransferFatalException)) {
                fireTransferFailed(info, t instanceof FileTransferFatalException ? t : t.getCause());
                return false;
            }else if (t instanceof FileTransferException
                    || (t.getCause() != null && t.getCause() instanceof FileTransferException)){
                //文件md5校验失败的时候清空文件 下次重新下载
                fireTransferFailed(info, t);
                // Here t is not a FileTransferFatalException, so fireTransferFailed changes no
                // status and calls no listener before true is returned.
                return true;
            }else if (t instanceof TaskExecutionException
                    || (t.getCause() != null && t.getCause() instanceof TaskExecutionException)){
                //按原因异常重新判断
                Throwable cause = t.getCause();

                if(cause !=null){
                   // Recurses one level down; for example, an exception wrapping a
                   // TaskExecutionException that has no cause ends in the fatal branch through
                   // that inner exception.
                   return   onError(cause);
                }else {
                    fireTransferFailed(info, new FileTransferFatalException(t.getMessage(), t));
                    return false;
                }
            } else {
                // Any other throwable, runtime errors included, is treated as fatal.
                fireTransferFailed(info, new FileTransferFatalException(t.getMessage(), t));
                return false;
            }
        }

        /**
         * Rewinds the handle, drops the connection, then sets the next start offset to the file
         * length; after a hash mismatch the file was truncated, so that offset is 0.
         */
        public void reset() {
            try {
                if (raf != null)
                    raf.seek(0);
            } catch (IOException e) {
             LoggerUtil.w(e.getMessage(),e);
            }

            if (dft != null) dft.close();
            packet.setStartOffset(info.getFile().length());
        }

        /**
         * Closes the connection, then the file; a close error is only logged.
         */
        public void cleanup() {
            if (dft != null) dft.close();

            try {
                if (raf != null)
                    raf.close();
            } catch (IOException e) {
             LoggerUtil.w(e.getMessage(),e);
            }
        }

        public boolean isInitialized() {
            return initialized;
        }

        /**
         * Only sets the flag; run sees it between reads and reports the cancel itself.
         */
        public void cancel() {
            canceled.set(true);
        }

        /**
         * Reports a cancel for a task taken from the queue before it ran, which also stores Pause.
         */
        public void onCancelFromQueue() {
            fireTransferCanceled(info);
        }
    }
}
