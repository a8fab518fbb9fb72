/*
 * Keeps one client connection to the IM server and carries every request and reply that passes
 * over it. login and reconnect open a socket through IoConnector, exchange a Handshake and then a
 * ClientAuthenticate, and record the credential and server session id. sendPacket writes to the
 * live session. sendPacketAndWait also registers a filter and a latch-backed future in
 * waitingResponseEvents, and ProtocolHandler completes that future when a matching packet arrives;
 * all other packets go to packetListener on the single ioExecutor thread. The connected flag,
 * session, credential and session id are guarded by one read/write lock: login, logout, reconnect
 * and disconnect take the write side, and sending and status checks take the read side. A passive
 * session close asks ReconnectWorkerService to reconnect, and reconnect uses the saved credential.
 */
package com.eltetec.base.connect;

import android.text.TextUtils;

import com.eltetec.android.GXConnectionConfig;
import com.eltetec.android.GXOptions;
import com.eltetec.android.exception.ConnectFailedException;
import com.eltetec.android.exception.ConnectionBrokenException;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.IncompatibleProtocolException;
import com.eltetec.android.exception.InvalidUserPasswordException;
import com.eltetec.android.exception.LoginException;
import com.eltetec.android.exception.ResponseTimeoutException;
import com.eltetec.android.exception.SessionExpiredException;
import com.eltetec.android.listener.GXConnectionListener;
import com.eltetec.android.listener.GXLoginChangeListener;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.android.utils.NetworkUtils;
import com.eltetec.base.GXService;
import com.eltetec.base.connect.filetransfer.DownloadFileProgressListener;
import com.eltetec.base.connect.filetransfer.DownloadFileTransfer;
import com.eltetec.base.connect.filetransfer.FileTransferException;
import com.eltetec.base.connect.filetransfer.FileTransferFatalException;
import com.eltetec.base.connect.filetransfer.OutgoingFileTransfer;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.listener.PacketListener;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.im.net.core.IdleStatus;
import com.eltetec.im.net.core.IoConnector;
import com.eltetec.im.net.core.IoHandler;
import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.base.Handshake;
import com.eltetec.im.protocol.base.PacketFilter;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.PeerPacket;
import com.eltetec.im.protocol.base.Ping;
import com.eltetec.im.protocol.base.PingResponse;
import com.eltetec.im.protocol.constant.ImClientType;
import com.eltetec.im.protocol.dto.Company;
import com.eltetec.im.protocol.packets.AuthenticateFailed;
import com.eltetec.im.protocol.packets.AuthenticateSuccess;
import com.eltetec.im.protocol.packets.ClientAuthenticate;
import com.eltetec.im.protocol.packets.Command;
import com.eltetec.im.protocol.packets.GetOfflineMessage;
import com.eltetec.im.protocol.packets.NegotiateDownloadFile;
import com.eltetec.im.protocol.packets.NegotiateDownloadFileResult;
import com.eltetec.im.protocol.packets.NegotiateUploadFile;
import com.eltetec.im.protocol.packets.NegotiateUploadFileResult;
import com.eltetec.im.protocol.packets.OfflineMessages;
import com.eltetec.im.protocol.packets.OfflinePacket;
import com.eltetec.im.protocol.v2.VersionPacketDecoder;
import com.eltetec.im.protocol.v2.VersionPacketEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public class GXConnectionService {
    private static final String TAG = "GXConnectionService";
    /**
     * Created lazily by the first getInstance call; later calls return the same object and ignore
     * the arguments they pass.
     */
    private static GXConnectionService instance;
    private GXService gxService;
    private GXConnectionConfig config;
    /**
     * Means a user is logged in, not that a socket is open. It stays true while the session drops
     * and comes back, so reconnect() goes ahead; in this class only logout clears it.
     */
    private boolean connected;
    /**
     * Live transport session, or null when there is no link. logout, disconnect, a failed
     * loginInternal and onSessionClosed each set it to null.
     */
    private IoSession session;
    /**
     * Server-assigned session id from AuthenticateSuccess; sendPacket writes it into the sender
     * header of every Command packet while it is non-null.
     */
    private UUID userSession;
    /**
     * Pending request/reply pairs. sendPacketAndWait adds an entry, the receive handler removes
     * matched entries, a failed or timed-out wait removes its own entry, and a session close
     * clears the list.
     */
    private List<ResponseEvent> waitingResponseEvents = Collections.synchronizedList(new ArrayList<ResponseEvent>());
    /**
     * Filled by a successful loginInternal or by setLoginCredential, and cleared by logout.
     * reconnect reads login id, org id and entCheck from it but takes the token from the user
     * service.
     */
    private Credential savedCredential;
    private GXEventListenerList<GXConnectionListener> connectionListeners = new GXEventListenerList<>();
    private PacketListener packetListener;

    /**
     * One thread, so packets reach packetListener in arrival order, and tasks from postIoTask run
     * in sequence with those deliveries.
     */
    private ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    private IoConnector ioConnector = null;
    private List<GXLoginChangeListener> loginChangeListenerList;
    private Lock readLock;
    private Lock writeLock;
    /**
     * Set true by login and setLoginCredential and false by logout.
     */
    private AtomicBoolean reconnecting = new AtomicBoolean(false);

    /**
     * Both locks come from one ReentrantReadWriteLock, so a writer excludes all readers. Because
     * the lock is reentrant, a thread holding the write lock can take it again and can also take
     * the read lock, which loginInternal relies on when it runs inside login or reconnect and then
     * sends packets.
     */
    private GXConnectionService(GXService gxService, GXConnectionConfig config) {
        this.gxService = gxService;
        this.config = config;
        ReadWriteLock rwLock = new ReentrantReadWriteLock();
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
    }

    public void setPacketListener(PacketListener packetListener) {
        this.packetListener = packetListener;
    }

    /**
     * Builds the instance on the first call only; the gxService and config of later calls are not
     * used.
     */
    public static GXConnectionService getInstance(GXService gxService, GXConnectionConfig config) {
        if(instance == null) {
            instance = new GXConnectionService(gxService, config);
        }
        return instance;
    }

    /**
     * Creates the list on first use and ignores a listener that is already registered, so each
     * listener appears at most once.
     */
    public void addLoginChangeListener(GXLoginChangeListener listener) {
        if (loginChangeListenerList == null) {
            loginChangeListenerList = new ArrayList<>();
        }
        if (!loginChangeListenerList.contains(listener)) {
            loginChangeListenerList.add(listener);
        }
    }

    public void removeLoginChangeListener(GXLoginChangeListener listener) {
        if (loginChangeListenerList != null && !loginChangeListenerList.isEmpty()) {
            loginChangeListenerList.remove(listener);
        }
    }

    /**
     * Changes the in-memory config and persists it through the user service. A live session is
     * untouched; the values apply at the next loginInternal, which passes them to getImServer and
     * getImPort.
     */
    public void setConfig(String service, int port) {
        config.setServer(service);
        config.setPort(port);

        gxService.getUserService().saveImConfig(service, port);
    }

    /**
     * Logs in with entCheck false, then blocks until the offline-message pages arrive. If login
     * throws, no offline fetch is made.
     */
    public void login(String userId, String token, String orgId) throws Exception {
        login(userId, token, orgId,false);
        receiveOfflineMessage();
    }


    public void login(String userId,
                      String token,
                      String orgId,
                      boolean entCheck) throws ImException {
        // The whole connect and authenticate sequence runs under the write lock, so isConnected
        // and sendPacket on other threads wait until it finishes or fails.
        executeInWriteLock(() -> {
            loginInternal(userId, token, true, orgId, entCheck);
            // Reached only when loginInternal returns normally; on any exception the flag keeps
            // its old value.
            connected = true;
            LoggerUtil.e("onConnected");
            reconnecting.set(true);
            return null;
        });
    }

    /**
     * Forgets the credential and session id, so a later reconnect() returns false. Listeners get
     * onClosed even when no one was logged in, and also when the locked block throws.
     */
    public void logout() {
        try {
            executeInWriteLock(() -> {
                if (connected) {
                    connected = false;
                    savedCredential = null;
                    userSession = null;

                    if (session != null) {
                        // The session is closed before it is set to null under the write lock, so
                        // the close handler finds it already null and does not ask for a
                        // reconnect.
                        session.close(true);
                        session = null;
                        ioConnector = null;
                        LoggerUtil.d(TAG, "logout session = null");
                    }
                    reconnecting.set(false);
                }

                connectionListeners.fireListener(listener -> {
                    listener.onClosed(new SessionExpiredException("logout"));
                    LoggerUtil.e("logout");
                });
                return null;
            });
        } catch (ImException e) {
            e.printStackTrace();

            connectionListeners.fireListener(listener -> {
                listener.onClosed(new SessionExpiredException("logout"));
                LoggerUtil.e("logout");
            });
        }
    }


    /**
     * Runs r on the same single thread that delivers incoming packets, after any deliveries
     * already queued.
     */
    public void postIoTask(Runnable r) {
        ioExecutor.execute(r);
    }

    /**
     * Needs both flags. connected true with a null session means a user is logged in but the link
     * is down, and this returns false. Any lock failure also yields false.
     */
    public boolean isConnected() {
        try {
            return executeInReadLock(() -> {
                return connected && session != null;
            });
        } catch (ImException e1) {
            return false;
        }
    }

    public void receiveOfflineMessage() throws ImException {
        receiveOfflineMessage(false);
    }

    /**
     * fetchImmediately is false at login and true after a reconnect.
     */
    public void receiveOfflineMessage(boolean fetchImmediately) throws ImException {
        final List<OfflinePacket> list = new ArrayList<>();

        GetOfflineMessage p = new GetOfflineMessage();
        p.setFetchOfflineMessageImmediately(fetchImmediately);

        // The receive handler drops packets of the OFFLINE_MESSAGES type before listener delivery,
        // so the single merged message built below is the only form packetListener sees.
        sendPacketAndWait(p, packet -> {
            if (packet instanceof OfflineMessages) {
                OfflineMessages messages = (OfflineMessages)packet;
                list.addAll(Arrays.asList(messages.getMessages()));
                return !messages.hasMore();
            } else {
                return false;
            }
        }, 120000L);

        // The merged packet is queued behind any packets already waiting on ioExecutor, and it is
        // marked as having no more pages.
        postIoTask(() -> {
            OfflineMessages msg = new OfflineMessages();
            msg.setMessages(list.toArray(new OfflinePacket[list.size()]));
            msg.setMore(false);

            synchronized(GXConnectionService.class) {
                if(packetListener != null) {
                    packetListener.processPacket(this, msg);
                }
            }
        });
    }


    /**
     * Links a filter to the future it completes; the receive handler tests every incoming packet
     * against the filter.
     */
    private static class ResponseEvent {
        PacketFilter filter;
        PacketFuture<com.eltetec.im.protocol.base.Packet> future;
    }

    /**
     * One-shot result holder. Its latch opens once, on the first of processPacket,
     * connectionClosed or cancel, and later calls do not block or re-arm it.
     */
    private static class PacketFuture<Packet> implements Future<Packet> {
        private Packet result;
        private CountDownLatch flag = new CountDownLatch(1);
        private boolean cancelled = false;
        private boolean connectionClosed = false;

        public void processPacket(Packet packet) {
            this.result = packet;
            this.connectionClosed = false;
            flag.countDown();
        }

        /**
         * Opens the latch without a result, so a waiter sees a null result and fails.
         */
        public void connectionClosed() {
            this.connectionClosed = true;
            flag.countDown();
        }

        public boolean isConnectionClosed() {
            return connectionClosed;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            this.cancelled = true;
            flag.countDown();
            return true;
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public boolean isDone() {
            return flag.getCount() == 0;
        }

        /**
         * Untimed wait. A null result after the latch opens (close or cancel) becomes an
         * ExecutionException whose cause is ConnectionBrokenException.
         */
        @Override
        public Packet get() throws InterruptedException, ExecutionException {
            flag.await();
            if(result == null) {
                throw new ExecutionException("ExecutionException Connection closed", new ConnectionBrokenException("ConnectionBrokenException Connection closed"));
            }
            return result;
        }

        /**
         * Checked in order: latch still closed after the timeout gives TimeoutException, a cancel
         * gives CancellationException, and a close with no result also gives TimeoutException.
         * sendPacketAndWait turns both timeout cases into ResponseTimeoutException, so a dropped
         * connection mid-wait shows up as a response timeout.
         */
        @Override
        public Packet get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            if(!flag.await(timeout, unit)) {
                throw new TimeoutException("Operation time out");
            }
            if(cancelled) { // 这个网络操作被取消
                throw new CancellationException("Operation cancelled");
            }
            if (result == null) {
                throw new TimeoutException("Operation time out");
            } else {
                return result;
            }
        }

    }

    /**
     * Callback target for the transport. Received packets first complete pending waits and then go
     * to packetListener; session close and idle events drive the reconnect decision.
     */
    private class ProtocolHandler implements IoHandler {
        @Override
        public void onMessageReceived(final IoSession ioSession, Object message) {
            LoggerUtil.i("onMessageReceived---------------method " + message.getClass() + " " + message.toString());

            final com.eltetec.im.protocol.base.Packet packet = (com.eltetec.im.protocol.base.Packet)message;
            // 传给等待这个communication的handler
            synchronized(ProtocolHandler.class) {
                // Matches are collected first and removed after the loop, so indices stay valid
                // while iterating. One packet can complete several waiters whose filters all
                // accept it.
                List<ResponseEvent> removeEvents = new ArrayList<GXConnectionService.ResponseEvent>();
                for(int i = 0; i < waitingResponseEvents.size(); i++) {
                    if(waitingResponseEvents.get(i).filter.accept(packet)) {
                        removeEvents.add(waitingResponseEvents.get(i));
                        waitingResponseEvents.get(i).future.processPacket(packet);
                    }
                }
                if (removeEvents.size() > 0) {
                    waitingResponseEvents.removeAll(removeEvents);
                }
            }

            // 处理Ping
            try {
                // Ping is answered at once and never reaches packetListener. It is still tested
                // against the waiting filters above first. A failed reply is only printed, and the
                // Ping then falls through to the normal delivery path.
                if(message instanceof Ping) {
                    sendPacket(PingResponse.INSTANCE);
                    return;
                }
            } catch (ImException e) {
                e.printStackTrace();
            }

            // Looks up the wire type of the packet class in the current protocol context. It is
            // used only to drop offline-message pages, which receiveOfflineMessage merges itself.
            int packetValue = ImConnectionContextManager.getImConnectionContext().getPacketType(packet.getClass());
            LoggerUtil.d("onMessageReceived: packetValue = " + packetValue);

            // 类型为 33 的包不交给 packetListener 处理
            if(packetValue == PacketTypes.OFFLINE_MESSAGES) {
                return;
            }

            // Delivery is moved off the transport's thread, so a slow listener does not hold up
            // reading or Ping replies.
            ioExecutor.execute(() -> {
                synchronized(ProtocolHandler.class) {
                    if(packetListener != null) {
                        packetListener.processPacket(GXConnectionService.this, packet);
                    }
                }
            });
        }

        @Override
        public void onMessageSent(final IoSession ioSession, Object message) {
            if (message instanceof PingResponse) {
                LoggerUtil.i("send ping packet");
            }
        }

        @Override
        public void onSessionClosed(IoSession ioSession) {
            LoggerUtil.i("sessionClosed() Connection closed");

            // Fails every pending wait at once, so waiters wake now instead of sitting until their
            // timeouts run out.
            synchronized(ProtocolHandler.class) {
                for(int i = 0; i < waitingResponseEvents.size(); i++) {
                    waitingResponseEvents.get(i).future.connectionClosed();
                }
                waitingResponseEvents.clear();
            }

            // sessionWasOpen is true only if session was still set when this handler ran. logout, disconnect
            // and a failed login null the session while holding the write lock, and this read lock
            // waits for that lock when another thread holds it.
            AtomicBoolean sessionWasOpen = new AtomicBoolean(false);
            try {
                // Clears the session, connector and session id together; sessionWasOpen records
                // whether the session was still set when this ran.
                executeInReadLock(() -> {
                    sessionWasOpen.set(session != null);
                    session = null;
                    LoggerUtil.d(TAG, "onSessionClosed session = null");
                    ioConnector = null;
                    userSession = null;
                    return null;
                });
            } catch (ImException e) {
                LoggerUtil.e(e.getMessage(), e);
            }
            // 主动关闭时 session 已被置空，不通知重连；仅被动关闭时通知重连
            if (sessionWasOpen.get() && ReconnectWorkerService.getInstance() != null) {
                ReconnectWorkerService.getInstance().notifyReconnect();
            }
        }

        @Override
        public void onSessionCreated(IoSession ioSession) {
            LoggerUtil.d(TAG, "onSessionCreated session = " + session);
        }

        @Override
        public void onSessionIdle(IoSession ioSession, IdleStatus idleStatus, int i) {
            LoggerUtil.d(TAG, "onSessionIdle");
            if (idleStatus == IdleStatus.READ_IDLE && i >= 2) {
                LoggerUtil.d(TAG, "onSessionIdle session.close");
                ioSession.close(true);
            }
        }

        @Override
        public void onException(IoSession ioSession, Throwable throwable) {
            throwable.printStackTrace();
            LoggerUtil.e(throwable.getMessage(), throwable);
            ioSession.close(true);
            LoggerUtil.d(TAG, "onException session.close");
        }
    }

    /**
     * 发送数据包
     */
    public com.eltetec.im.protocol.base.Packet sendPacketAndWait(com.eltetec.im.protocol.base.Packet packet, PacketFilter filter) throws ImException {
        return sendPacketAndWait(packet, filter, config.getResponseTimeout());
    }

    /**
     * 发送数据包
     */
    private com.eltetec.im.protocol.base.Packet sendPacketAndWait(com.eltetec.im.protocol.base.Packet packet, PacketFilter filter, long timeout) throws ImException {
        ResponseEvent event = new ResponseEvent();
        event.future = new PacketFuture<com.eltetec.im.protocol.base.Packet>();
        event.filter = filter;
        waitingResponseEvents.add(event);

        boolean success = false;
        try {
            sendPacket(packet);
            com.eltetec.im.protocol.base.Packet result = event.future.get(timeout, TimeUnit.MILLISECONDS);
            success = true;
            return result;
        } catch(InterruptedException ex) {
            throw new ImException(ex.getMessage(), ex);
        } catch(ExecutionException ex) {
            // Unwraps the ConnectionBrokenException that the untimed get() wraps, so the caller
            // sees the ImException itself rather than a wrapper.
            if(ex.getCause() instanceof ImException) {
                throw (ImException)ex.getCause();
            } else {
                throw new ImException(ex.getCause().getMessage(), ex.getCause());
            }
        } catch(TimeoutException ex) {
            throw new ResponseTimeoutException(ex.getMessage(), ex);
        } finally {
            if(!success) {
                waitingResponseEvents.remove(event);
            }
        }

    }

    /**
     * 发送数据包
     */
    public void sendPacket(final com.eltetec.im.protocol.base.Packet packet) throws ImException {
        try {
            if (userSession != null && packet instanceof Command) {
                ((Command)packet).getFrom().setSessionId(userSession);
            }

            executeInReadLock(() -> {
                // Message priority: with no network, "network unavailable"; with network and
                // ReconnectWorkerService reconnecting, "reconnecting"; with network and no stored
                // user info, "login expired"; otherwise the generic "connection interrupted".
                if(session == null || session.isClosed()) {
                    // 如果存在网络
                    String msg = "连接中断, 请稍后重试！";
                    if (NetworkUtils.isNetworkAvailable(gxService.getContext())) {
                        if (ReconnectWorkerService.getInstance() != null &&
                                ReconnectWorkerService.getInstance().isReconnecting()) {
                            msg = "正在重新连接服务器，请稍后再试！";
                        } else if (gxService.getUserService().getUserInfo() == null) {
                            msg = "登录失效，请重新登录";
                        }
                    } else {
                        msg = "网络不可用";
                    }
                    throw new ConnectionBrokenException(msg);
                }
                if (packet instanceof PeerPacket) {
                    LoggerUtil.i("sendPacket " + packet.getClass().getSimpleName() + ": from" + ((PeerPacket) packet).getFrom().toString() + ", to" + ((PeerPacket) packet).getTo().toString());
                } else {
                    LoggerUtil.i("sendPacket " + packet.getClass().getSimpleName());
                }
                // The write happens under the read lock, so logout or disconnect cannot set
                // session to null between the null check and this call.
                session.write(packet);
                return null;
            });
        } catch (ImException e) {
            throw e;
        } catch (Exception e) {
            throw new ImException(e.getMessage(), e);
        }

    }

    /**
     * Restores the logged-in state without opening a connection, so a later reconnect() can log in
     * with these values. It does nothing if already connected, leaving the existing credential in
     * place.
     */
    public void setLoginCredential(String userId, String token, String orgId, boolean entCheck) throws ImException {
        executeInWriteLock(() -> {
            if(connected) {
                return null;
            }
            connected = true;
            savedCredential = new Credential(userId, token, orgId, entCheck);
            reconnecting.set(true);
            return null;
        });
    }

    /**
     * Negotiates an upload and waits for the result whose file id string equals the request's. Any
     * send, timeout or close error turns into one generic FileTransferException. Success and reuse
     * both return a transfer. Server internal error is fatal; a duplicate upload or an unknown
     * status is a plain FileTransferException.
     */
    public OutgoingFileTransfer createOutgoingFileTransfer(NegotiateUploadFile uploadFile) throws FileTransferException {
        NegotiateUploadFileResult result;
        try {
            result = (NegotiateUploadFileResult)sendPacketAndWait(uploadFile, packet -> {
                if (packet instanceof NegotiateUploadFileResult) {
                    NegotiateUploadFileResult uploadFileResult = (NegotiateUploadFileResult)packet;
                    return uploadFileResult.getFileId().toString().equals(uploadFile.getFileId().toString());
                } else {
                    return false;
                }
            });
        } catch (ImException e1) {
            throw new FileTransferException("与服务器协商异常");
        }

        if(result.getResultType() == NegotiateUploadFileResult.STATUS_SUCCESS ||
                result.getResultType() == NegotiateUploadFileResult.STATUS_REUSE_FILE) { // 正常
        } else if(result.getResultType() == NegotiateUploadFileResult.STATUS_INTERNAL_SERVER_ERROR) {
            throw new FileTransferFatalException("服务器内部错误，上传失败");
        } else if(result.getResultType() == NegotiateUploadFileResult.STATUS_DUPLICATION_UPLOAD) {
            throw new FileTransferException("上传任务已存在，不能重复上传");
        } else {
            throw new FileTransferException("上传出错 (" + result.getResultType() + ")");
        }

        return new OutgoingFileTransfer(uploadFile, result, gxService);
    }


    /**
     * 下载文件，不监听进度
     *
     */
    public File createImFileInputStream(UUID fileId) throws IOException {
        return createImFileInputStream(fileId,(length,downloaded) -> {
        });
    }

    /**
     * 下载文件到临时目录，文件已存在时直接返回
     *
     */
    public File createImFileInputStream(UUID fileId,DownloadFileProgressListener listener) throws IOException {
        try {
            File file = new File(FileUtils.createH5TempFileDir().getAbsolutePath()+File.separator + fileId.toString());
            if(file.exists()){
                listener.onProgressChanged(file.length(),file.length());
                return file;
            }

            if(!isConnected()) {
                return null;
            }

            NegotiateDownloadFile packet = new NegotiateDownloadFile();
            // A fresh random token per request; the negotiation filter matches the reply by this
            // token, so concurrent downloads of the same file do not take each other's replies.
            packet.setDownloadTokenId(UUID.randomUUID());
            packet.setFileId(fileId);
            packet.setStartOffset(0L);

            DownloadFileTransfer fileTransfer = createIncomingFileTransfer(packet);
            // 建立传输通道
            fileTransfer.connect();

            FileOutputStream out = new FileOutputStream(file);
            boolean complete = false;
            try {
                ImFileInputStream is = new ImFileInputStream(fileId, fileTransfer, MessageDigest.getInstance("MD5"));
                // Progress is reported after every read of up to 1024 bytes, as (total size from
                // the transfer, bytes written so far).
                byte b[] = new byte[1024];int written = 0;
                int read = 0;
                while((read = is.read(b)) != -1){
                    out.write(b,0,read);
                    written += read;
                    listener.onProgressChanged(fileTransfer.getFileSize(),written);
                }
                is.close();
                out.close();
                complete = true;
            } finally {
                // Any exception while copying deletes the partial file and closes the output, so
                // only a file copied to the end stays in the cache.
                if (!complete) {
                    file.delete();
                    out.close();
                }
            }
            return file;
        } catch (FileTransferException e) {
            throw new IOException(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Negotiates a download and waits for the reply whose token matches the request. Only
     * STATUS_SUCCESS returns a transfer. Missing file, invalid offset and server error are fatal;
     * a duplicate download or an unknown status is a plain FileTransferException.
     */
    public DownloadFileTransfer createIncomingFileTransfer(NegotiateDownloadFile downloadFile) throws FileTransferException {
        NegotiateDownloadFileResult result;
        try {
            result = (NegotiateDownloadFileResult)sendPacketAndWait(downloadFile, packet -> {
                if (packet instanceof NegotiateDownloadFileResult) {
                    NegotiateDownloadFileResult downloadFileResult = (NegotiateDownloadFileResult)packet;
                    return downloadFileResult.getDownloadTokenId().toString().equals(downloadFile.getDownloadTokenId().toString());
                } else {
                    return false;
                }
            });
        } catch (ImException e1) {
            throw new FileTransferException("与服务器协商异常");
        }

        if(result.getResultType() == NegotiateDownloadFileResult.STATUS_SUCCESS) { // 正常开始下载
        } else if(result.getResultType() == NegotiateDownloadFileResult.STATUS_FILE_NOT_FOUND) {
            throw new FileTransferFatalException("服务器不存在该文件，下载失败");
        } else if(result.getResultType() == NegotiateDownloadFileResult.STATUS_INVALID_OFFSET) {
            throw new FileTransferFatalException("无效的文件下载");
        } else if(result.getResultType() == NegotiateDownloadFileResult.STATUS_DUPLICATE_DOWNLOAD) {
            throw new FileTransferException("下载任务已存在，不能下载");
        } else if(result.getResultType() == NegotiateDownloadFileResult.STATUS_INTERNAL_SERVER_ERROR) {
            throw new FileTransferFatalException("服务器内部错误，下载失败");
        } else {
            throw new FileTransferException("下载出错 (" + result.getResultType() + ")");
        }

        return new DownloadFileTransfer(result);
    }

    /**
     * Connects, sends Handshake, then authenticates; state is set only once AuthenticateSuccess
     * arrives. It runs under the write lock, reentrantly when called from login or reconnect, and
     * its sendPacketAndWait calls take the read lock from the same thread.
     */
    private void loginInternal(String userId, String token, boolean kickOut, String orgId, boolean entCheck) throws ImException {
        executeInWriteLock(() -> {
            String server = gxService.getUserService().getImServer(config.getServer());
            int port = gxService.getUserService().getImPort(config.getPort());
            if (GXOptions.ENABLE_SSL) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // 使用系统默认的证书校验
                sslContext.init(new KeyManager[]{}, null, null);
                ioConnector = new IoConnector(sslContext.getSocketFactory(), server, port);
            } else {
                ioConnector = new IoConnector(server, port);
            }
            LoggerUtil.d("loginInternal, im login, server = " + server + ", port = " + port + ", userId = " + userId);
            ioConnector.setReadIdle(config.getIdleTimeout());
            ioConnector.setConnectionTimeout(config.getConnectionTimeout());
            ioConnector.setDecoder(new VersionPacketDecoder());
            ioConnector.setEncoder(new VersionPacketEncoder());
            ioConnector.setIoHandler(new ProtocolHandler());

            // Blocks until the socket connects or the connector fails; a failure is thrown before
            // any state changes beyond ioConnector.
            Future<IoSession> future = ioConnector.connect();
            session = future.get();

            // Stores the current protocol context on the session before the first packet is
            // written.
            session.setAttribute("PROTOCOL_VERSION", ImConnectionContextManager.getImConnectionContext(ImConnectionContextManager.CURRENT_VERSION));

            try {
                Handshake handshake = new Handshake();
                handshake.setConnectionType(0);
                handshake.setVersion(ImConnectionContextManager.CURRENT_VERSION);
                // The connection timeout is multiplied by 1000 for these waits, so the config
                // value is treated as seconds here; for example, 10 gives a 10000 ms wait for each
                // of the handshake and auth replies.
                Handshake ret = (Handshake)sendPacketAndWait(handshake, packet -> packet instanceof Handshake, config.getConnectionTimeout() * 1000);
                // A version of 0 in the server's handshake reply is treated as a rejection; the
                // exception is reported to listeners and then cleaned up by the catch below.
                if (ret.getVersion() == 0) {
                    IncompatibleProtocolException exception = new IncompatibleProtocolException("Unsupported protocol");
                    onConnectionFailed(exception);
                    throw exception;
                }

                ClientAuthenticate ca = new ClientAuthenticate();
                ca.setDeviceId(gxService.getUserService().getDeviceId());
                ca.setClientType(ImClientType.ANDROID);
                ca.setClientVersionCode(config.getClientVersionCode());
                ca.setClientVersionName(config.getClientVersionName());
                ca.setDeviceName(config.getDeviceName());
                ca.setDevIOSDevice(false);
                ca.setSystemVersion(config.getSystemVersion());
                ca.setDeviceOsVersion(config.getDeviceOsVersion());
                ca.setKickOut(kickOut);
                ca.setNetworkType(config.getNetworkType());
                ca.setUserId(userId);
                // A token that is not a UUID string throws IllegalArgumentException here. The
                // catch below closes the session, and executeInWriteLock rethrows it wrapped in
                // ImException.
                ca.setTokenId(UUID.fromString(token));
                ca.setOrgId(orgId);

                com.eltetec.im.protocol.base.Packet caResult = sendPacketAndWait(ca,
                        packet -> packet instanceof AuthenticateFailed || packet instanceof AuthenticateSuccess,
                        config.getConnectionTimeout() * 1000);

                // Listeners get onReconnectFailed with a SessionExpiredException. Then the
                // LoginException reaches the catch below, which reports a ConnectFailedException
                // as well before rethrowing.
                if(caResult instanceof AuthenticateFailed) {
                    AuthenticateFailed failed = (AuthenticateFailed) caResult;
                    AuthenticateFailed.ErrorType errorType = AuthenticateFailed.ErrorType.getByCode(failed.getReason());
                    LoggerUtil.d("errorType = " + errorType + ", errorMsg = " + failed.getReason());
                    SessionExpiredException e =
                            new SessionExpiredException("token失效");
                    onConnectionFailed(e);
                    throw new LoginException(errorType);
                } else {
                    AuthenticateSuccess success = (AuthenticateSuccess)caResult;
                    // The credential stores the user id and token returned by the server, not the
                    // arguments, so a reconnect uses the server's values.
                    savedCredential = new Credential(success.getUserId(), success.getTokenId().toString(), orgId, entCheck);
                    this.userSession = success.getSessionId();

                    gxService.setServerTime(success.getServerTime());
                    gxService.getUserService().setLoginSite(server + ":" + port);

                    GXUserInfo userInfo = new GXUserInfo();
                    userInfo.setLoginId(success.getUserId());
                    userInfo.setToken(success.getTokenId().toString());

                    userInfo.setUserId(success.getUserId());
                    userInfo.setUserName(success.getUserName());
                    userInfo.setMobile(success.getMobile());
                    userInfo.setPlatformId(success.getPlatformId());

                    gxService.getUserService().updateToken(userInfo.getToken());
                    LoggerUtil.i("loginInternal, login success: userId = " + userInfo.getUserId());

                    // The first company is the default, and a company whose instance matches the
                    // cached instance id replaces it. Example: cached "b" with companies [a, b]
                    // selects b; an empty cache or no match keeps a.
                    if (success.getCompanies() != null && success.getCompanies().size() > 0) {
                        try {
                            Company company = success.getCompanies().get(0);
                            String instanceId =  gxService.getUserService().getCachedInstanceId();
                            if (!TextUtils.isEmpty(instanceId)) {
                                for (Company com : success.getCompanies()) {
                                    if (instanceId.equals(com.getInstance())) {
                                        company = com;
                                        break;
                                    }
                                }
                            }

                            if (company != null) {
                                userInfo.setEnableOrg(true);
                                userInfo.setCurOrgInstance(company.getInstance());
                                userInfo.setCurOrgId(company.getOrgId());
                                userInfo.setOrgInstanceId(company.getInstance());
                                userInfo.setOrgId(company.getOrgId());
                                userInfo.setOrgName(company.getFullName());
                                userInfo.setOrgShortName(company.getShortName());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        userInfo.setEnableOrg(false);
                    }

                    // The user info is saved before listeners hear onConnected, so listener code
                    // can read it.
                    gxService.getUserService().setUserInfo(userInfo);

                    gxService.getUserService().saveUserOrgs(success.getCompanies());

                    // Listeners are called while the write lock is still held, so a listener that
                    // blocks on this service's read lock from another thread would wait for login
                    // to finish.
                    connectionListeners.fireListener(GXConnectionListener::onConnected);
                    return null;
                }
            } catch(Exception e) {
                // Any failure after the socket opened is reported, the session is closed and
                // cleared under the write lock, and the original exception is rethrown.
                onConnectionFailed(new ConnectFailedException("connect failed"));
                LoggerUtil.e(e.getMessage());
                session.close(true);
                session = null;
                ioConnector = null;
                userSession = null;

                LoggerUtil.d(TAG, "loginInternal session = null");
                throw e;
            }
        });
    }

    /**
     * Drops the link but keeps connected and savedCredential, unlike logout, so reconnect() can
     * log in again. No listeners are notified here.
     */
    public void disconnect() {
        try {
            executeInWriteLock(() -> {
                this.userSession = null;

                if (session != null) {
                    session.close(true);
                    session = null;
                    LoggerUtil.d(TAG, "disconnect session = null");
                    ioConnector = null;
                }
                return null;
            });
        } catch (ImException e) {
            LoggerUtil.e(e.getMessage());
        }
    }

    /**
     * Runs callable under the shared read lock. An ImException passes through unchanged and any
     * other exception is wrapped, so callers handle one checked type. The lock is released in
     * finally on every path.
     */
    private <T> T executeInReadLock(Callable<T> callable) throws ImException {
        readLock.lock();
        try {
            return callable.call();
        } catch (Exception e) {
            if (e instanceof ImException) {
                throw (ImException)e;
            } else {
                throw new ImException(e.getMessage(), e);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same as executeInReadLock but exclusive. It is reentrant for the holding thread, which lets
     * loginInternal nest inside login and reconnect.
     */
    private <T> T executeInWriteLock(Callable<T> callable) throws ImException {
        writeLock.lock();
        try {
            return callable.call();
        } catch (Exception e) {
            if (e instanceof ImException) {
                throw (ImException)e;
            } else {
                throw new ImException(e.getMessage(), e);
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns false without doing anything after logout. Otherwise it logs in again with kickOut
     * false (login uses true) and the token last saved by the user service. Failures are reported
     * here in addition to any report inside loginInternal, then rethrown.
     */
    public boolean reconnect() throws ImException {
        return executeInWriteLock(() -> {
            if (!connected) {
                return false;
            }

            try {
                if  (savedCredential == null) {
                    InvalidUserPasswordException exception = new InvalidUserPasswordException("Connection not logged on");
                    onConnectionFailed(exception);
                    throw exception;
                }

                loginInternal(savedCredential.getLoginId(),
                        gxService.getUserService().getToken(), false, savedCredential.getOrgId(), savedCredential.isEntCheck());
            } catch (ImException e) {
                e.printStackTrace();
                onConnectionFailed(e);
                throw e;
            }

            return true;
        });
    }

    public void addConnectionListener(GXConnectionListener listener) {
        connectionListeners.addListener(listener);
    }

    public void removeConnectionListener(GXConnectionListener listener) {
        connectionListeners.removeListener(listener);
    }

    /**
     * Every failure, including those of a first login, is delivered as onReconnectFailed. The
     * message is logged only when present.
     */
    void onConnectionFailed(final ImException exception) {
        if (exception != null && exception.getMessage() != null) {
            LoggerUtil.e("onReconnectFailed---" + exception.getMessage());
        }
        connectionListeners.fireListener(listener -> listener.onReconnectFailed(exception));
    }

    void onConnectionClosed(final ImException exception) {
        connectionListeners.fireListener(listener -> listener.onClosed(exception));
    }

    void onConnecting() {
        connectionListeners.fireListener(GXConnectionListener::onConnecting);
    }

    /**
     * Immutable login values that reconnect needs. The token field is filled but reconnect reads
     * the token from the user service instead.
     */
    private static class Credential {
        private String loginId;
        private String token;
        private String orgId;
        private boolean entCheck;

        public Credential(String loginId, String token, String orgId, boolean entCheck) {
            this.loginId = loginId;
            this.token = token;
            this.orgId = orgId;
            this.entCheck = entCheck;
        }

        public String getLoginId() {
            return loginId;
        }

        public String getToken() {
            return token;
        }

        public String getOrgId() {
            return orgId;
        }

        public boolean isEntCheck() {
            return entCheck;
        }
    }

}
