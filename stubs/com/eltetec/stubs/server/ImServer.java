// Stand-in for the IM server (not available here): speaks the app's TCP protocol through its own codec classes, relays messages and receipts, pushes notifications and runs the file proxy.
package com.eltetec.stubs.server;

import com.eltetec.im.net.core.IdleStatus;
import com.eltetec.im.net.core.IoHandler;
import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.protocol.ImConnectionContextManager;
import com.eltetec.im.protocol.base.Handshake;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.Ping;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.Codecable;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.base.AttributeSupport;
import com.eltetec.im.protocol.constant.GroupType;
import com.eltetec.im.protocol.constant.nenum.ContactType;
import com.eltetec.im.protocol.constant.nenum.GroupMemberRole;
import com.eltetec.im.protocol.dto.Company;
import com.eltetec.im.protocol.dto.GeoTraceItem;
import com.eltetec.im.protocol.dto.notifyinfo.ContactNoticeInfo;
import com.eltetec.im.protocol.dto.notifyinfo.GroupAddInfo;
import com.eltetec.im.protocol.dto.notifyinfo.GroupMemberInfo;
import com.eltetec.im.protocol.dto.notifyinfo.OrgNoticeInfo;
import com.eltetec.im.protocol.packets.AuthenticateFailed;
import com.eltetec.im.protocol.packets.AuthenticateSuccess;
import com.eltetec.im.protocol.packets.ClientAuthenticate;
import com.eltetec.im.protocol.packets.Command;
import com.eltetec.im.protocol.packets.GetOfflineMessage;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageReceipt;
import com.eltetec.im.protocol.packets.NegotiateDownloadFile;
import com.eltetec.im.protocol.packets.NegotiateDownloadFileResult;
import com.eltetec.im.protocol.packets.NegotiateUploadFile;
import com.eltetec.im.protocol.packets.NegotiateUploadFileResult;
import com.eltetec.im.protocol.packets.Notification;
import com.eltetec.im.protocol.packets.NotificationReceipt;
import com.eltetec.im.protocol.packets.OfflineClientReceipt;
import com.eltetec.im.protocol.packets.OfflineMessage;
import com.eltetec.im.protocol.packets.OfflineMessages;
import com.eltetec.im.protocol.packets.OfflineMessagesCodec;
import com.eltetec.im.protocol.packets.OfflineNotification;
import com.eltetec.im.protocol.packets.OfflinePacket;
import com.eltetec.im.protocol.packets.filetransfer.FileTransferCompleteDealType;
import com.eltetec.im.protocol.packets.filetransfer.SendCommandDealType;
import com.eltetec.im.protocol.packets.filetransfer.SendMessageDealType;
import com.eltetec.im.protocol.v2.VersionPacketDecoder;
import com.eltetec.im.protocol.v2.VersionPacketEncoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The IM server: a TCP socket for the protocol and a second one, the file proxy, for file bytes.
 * Every packet is handled under the lock of the shared Data, one at a time.
 */
public class ImServer {
    static final String HOST = "127.0.0.1";
    private static final String USER_KEY = "STANDIN_USER";

    private final Data data;
    private final ImCommands commands;
    private final Handler handler = new Handler();

    private ServerSocket serverSocket;
    private ServerSocket proxySocket;
    private volatile boolean stopped;
    /**
     * Seconds without output before a ping goes out; three times that without input closes the
     * session.
     */
    private volatile long pingInterval = 20;
    private String regBaseUrl = "";

    private final Set<IoSession> sessions = new HashSet<>();
    private final Map<String, IoSession> online = new HashMap<>();
    private final Map<String, List<OfflinePacket>> offline = new HashMap<>();
    /**
     * Queued items sent in the last offline page; dropped from the queue on the way-6 receipt.
     */
    private final Map<String, List<OfflinePacket>> awaitingAck = new HashMap<>();
    /**
     * Single-chat messages waiting for the receiver's way-1 receipt: message id to sender.
     */
    private final Map<UUID, String> pendingReceipts = new HashMap<>();
    /**
     * Messages of each flow as their senders sent them, for commands 71 and 72.
     */
    final Map<String, List<Message>> flowHistory = new HashMap<>();

    private final Map<UUID, StoredFile> files = new HashMap<>();
    private final Map<UUID, Upload> uploads = new HashMap<>();
    private final Map<UUID, Download> downloads = new HashMap<>();

    public ImServer(Data data) {
        this.data = data;
        this.commands = new ImCommands(this, data);
        for (Data.Sign sign : data.signs) {
            putFile(UUID.fromString(sign.photoId), "sign.png", "image/png", Base64.getDecoder().decode(sign.photo));
        }
    }

    public void start(int port) throws IOException {
        InetAddress host = InetAddress.getByName(HOST);
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(host, port));
        proxySocket = new ServerSocket();
        proxySocket.bind(new InetSocketAddress(host, 0));
        daemon("ImServer Accept", this::acceptLoop);
        daemon("ImServer Proxy", this::proxyLoop);
        log("listening on " + HOST + ":" + getPort() + ", file proxy on " + getProxyPort());
    }

    public void stop() {
        stopped = true;
        closeQuietly(serverSocket);
        closeQuietly(proxySocket);
        List<IoSession> all;
        synchronized (data) {
            all = new ArrayList<>(sessions);
        }
        for (IoSession s : all) {
            s.close(true);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int getProxyPort() {
        return proxySocket.getLocalPort();
    }

    public void setPingInterval(long seconds) {
        this.pingInterval = seconds;
    }

    /**
     * Base of the registration server, where plugin zips are fetched.
     */
    public void setRegBaseUrl(String regBaseUrl) {
        this.regBaseUrl = regBaseUrl;
    }

    String getRegBaseUrl() {
        return regBaseUrl;
    }

    public boolean isOnline(String userId) {
        synchronized (data) {
            return online.containsKey(userId);
        }
    }

    // ---------------------------------------------------------------- hooks for tests and main

    /**
     * Handles a message as if the user had sent it: relays it and answers the sender with way 0.
     */
    public void sendMessageAs(String userId, Message message) {
        synchronized (data) {
            onMessage(userId, message);
        }
    }

    /**
     * Closes the user's session, as a dropped connection would.
     */
    public void disconnect(String userId) {
        IoSession session;
        synchronized (data) {
            session = online.get(userId);
        }
        if (session != null) {
            session.close(true);
        }
    }

    /**
     * Puts a file into the store, so clients can download it by id.
     */
    public void putFile(UUID fileId, String fileName, String mimeType, byte[] bytes) {
        synchronized (data) {
            files.put(fileId, new StoredFile(fileName, mimeType, bytes));
        }
    }

    /**
     * Bytes of an uploaded file, or null.
     */
    public byte[] getFile(UUID fileId) {
        synchronized (data) {
            StoredFile f = files.get(fileId);
            return f == null ? null : f.bytes;
        }
    }

    /**
     * A to-do notification (91); alterType 1 opens the page at once.
     */
    public void sendTodo(String userId, int alterType, String title, String content, String pluginId, String url) {
        synchronized (data) {
            Data.User user = data.user(userId);
            Data.Org org = user == null || user.orgs.isEmpty() ? null : data.org(user.orgs.get(0));
            notifyUsers(Collections.singletonList(userId), 91, n -> {
                n.setByteAttribute(1, alterType);
                n.setStringAttribute(2, title);
                n.setStringAttribute(3, content);
                n.setStringAttribute(4, org == null ? "" : org.id);
                n.setStringAttribute(5, org == null ? "" : org.instance);
                n.setStringAttribute(6, pluginId);
                n.setStringAttribute(7, url);
                n.setStringAttribute(8, "{}");
                n.setStringAttribute(9, url);
                n.setStringAttribute(10, "{}");
            });
        }
    }

    /**
     * The trace points the user uploaded (GPS trace upload, remote call with points).
     */
    public List<GeoTraceItem> getTracePoints(String userId) {
        synchronized (data) {
            return commands.traces(userId);
        }
    }

    /**
     * Tells the org's members that its functions changed (71); they ask for them again.
     */
    public void changeFunctions(String orgId) {
        synchronized (data) {
            Data.Org org = data.org(orgId);
            notifyUsers(data.orgMembers(orgId), 71, n -> {
                n.setStringAttribute(1, org.id);
                n.setStringAttribute(2, org.instance);
            });
        }
    }

    /**
     * Raises a plugin's version and tells the org's members: 72 makes them download it again,
     * 73 only records the version.
     */
    public void updatePlugin(String orgId, String pluginId, String version, boolean download) {
        synchronized (data) {
            Data.Org org = data.org(orgId);
            data.plugin(pluginId).version = version;
            notifyUsers(data.orgMembers(orgId), download ? 72 : 73, n -> {
                n.setStringAttribute(1, pluginId);
                n.setStringAttribute(2, version);
                n.setStringAttribute(3, "Mobile");
                n.setStringAttribute(4, org.id);
                n.setStringAttribute(5, org.instance);
            });
        }
    }

    // ---------------------------------------------------------------- protocol

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                IoSession session = new IoSession(socket, new VersionPacketEncoder(), new VersionPacketDecoder(),
                        handler, pingInterval * 3, pingInterval, 0);
                session.start();
            } catch (IOException e) {
                if (!stopped) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private class Handler implements IoHandler {
        @Override
        public void onSessionCreated(IoSession session) {
            synchronized (data) {
                sessions.add(session);
            }
        }

        @Override
        public void onMessageReceived(IoSession session, Object message) {
            synchronized (data) {
                try {
                    receive(session, (Packet) message);
                } catch (RuntimeException e) {
                    log("failed to handle " + message.getClass().getSimpleName() + ": " + e);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessageSent(IoSession session, Object message) {
        }

        @Override
        public void onException(IoSession session, Throwable cause) {
            log("session error: " + cause);
            session.close(true);
        }

        @Override
        public void onSessionIdle(IoSession session, IdleStatus idleStatus, int count) {
            if (idleStatus == IdleStatus.WRITE_IDLE) {
                try {
                    session.write(Ping.INSTANCE);
                } catch (RuntimeException e) {
                    session.close(true);
                }
            } else if (idleStatus == IdleStatus.READ_IDLE) {
                // 客户端不再应答心跳
                session.close(true);
            }
        }

        @Override
        public void onSessionClosed(IoSession session) {
            synchronized (data) {
                sessions.remove(session);
                String userId = (String) session.getAttribute(USER_KEY);
                if (userId != null && online.get(userId) == session) {
                    online.remove(userId);
                    log(userId + " offline");
                }
            }
        }
    }

    private void receive(IoSession session, Packet packet) {
        if (packet instanceof Handshake) {
            Handshake reply = new Handshake();
            reply.setVersion(ImConnectionContextManager.CURRENT_VERSION);
            reply.setConnectionType(0);
            session.write(reply);
            return;
        }
        if (packet instanceof ClientAuthenticate) {
            authenticate(session, (ClientAuthenticate) packet);
            return;
        }
        String userId = (String) session.getAttribute(USER_KEY);
        if (userId == null) {
            log("packet before login: " + packet.getClass().getSimpleName());
            session.close(true);
            return;
        }
        if (packet instanceof GetOfflineMessage) {
            sendOffline(session, userId, !((GetOfflineMessage) packet).isFetchOfflineMessageImmediately());
        } else if (packet instanceof Message) {
            onMessage(userId, (Message) packet);
        } else if (packet instanceof MessageReceipt) {
            onReceipt(userId, (MessageReceipt) packet);
        } else if (packet instanceof Command) {
            Command reply = commands.handle(userId, (Command) packet);
            if (reply != null) {
                session.write(reply);
            }
        } else if (packet instanceof NegotiateUploadFile) {
            negotiateUpload(session, userId, (NegotiateUploadFile) packet);
        } else if (packet instanceof NegotiateDownloadFile) {
            negotiateDownload(session, (NegotiateDownloadFile) packet);
        } else if (!(packet instanceof NotificationReceipt)) {
            log("ignored " + packet.getClass().getSimpleName());
        }
    }

    /**
     * Accepts tokens from the registration server only. A login (kickOut) replaces the user's
     * other session; a reconnect while another session is alive is refused as a conflict.
     */
    private void authenticate(IoSession session, ClientAuthenticate ca) {
        String tokenUser = ca.getTokenId() == null ? null : data.tokens.get(ca.getTokenId().toString());
        Data.User user = tokenUser == null ? null : data.user(tokenUser);
        if (user == null || (ca.getUserId() != null && !ca.getUserId().isEmpty() && !ca.getUserId().equals(user.id))) {
            AuthenticateFailed failed = new AuthenticateFailed();
            failed.setReason(AuthenticateFailed.ErrorType.REASON_TOKEN_EXPIRE.getErrorCode());
            session.write(failed);
            return;
        }
        IoSession old = online.get(user.id);
        if (old != null && old != session && !old.isClosed()) {
            if (!ca.isKickOut()) {
                AuthenticateFailed failed = new AuthenticateFailed();
                failed.setReason(AuthenticateFailed.ErrorType.REASON_SESSION_CONFLICT.getErrorCode());
                session.write(failed);
                return;
            }
            old.setAttribute(USER_KEY, null);
            old.close(true);
        }
        session.setAttribute(USER_KEY, user.id);
        online.put(user.id, session);

        AuthenticateSuccess success = new AuthenticateSuccess();
        success.setTokenId(ca.getTokenId());
        success.setSessionId(UUID.randomUUID());
        success.setUserId(user.id);
        success.setPlatformId("");
        success.setUserName(user.name);
        success.setMobile(user.mobile);
        success.setServerTime(System.currentTimeMillis());
        List<Company> companies = new ArrayList<>();
        for (Data.Org org : data.orgsOf(user)) {
            Company c = new Company();
            c.setOrgId(org.id);
            c.setFullName(org.fullName);
            c.setShortName(org.shortName);
            c.setInstance(org.instance);
            companies.add(c);
        }
        success.setCompanies(companies);
        session.write(success);
        log(user.id + " online");
    }

    /**
     * Sends the queued items in pages, the last with more=0. At login the contact, group and org
     * lists (11, 31, 51) come first; they are not queued, so they are sent afresh each login.
     */
    private void sendOffline(IoSession session, String userId, boolean login) {
        List<OfflinePacket> list = new ArrayList<>();
        if (login) {
            Data.User user = data.user(userId);
            list.add(offlineNotification(userId, 11, n -> n.setByteArrayAttribute(1, zipped(contactInfos(user)))));
            list.add(offlineNotification(userId, 31, n -> n.setByteArrayAttribute(1, zipped(groupInfos(userId)))));
            list.add(offlineNotification(userId, 51, n -> n.setByteArrayAttribute(1, zipped(orgInfos(user)))));
        }
        List<OfflinePacket> queued = new ArrayList<>(queue(userId));
        list.addAll(queued);
        awaitingAck.put(userId, queued);

        OfflineMessages[] pages = OfflineMessagesCodec.split(list.toArray(new OfflinePacket[list.size()]),
                ImConnectionContextManager.getImConnectionContext());
        if (pages.length == 0) {
            OfflineMessages empty = new OfflineMessages();
            empty.setMessages(new OfflinePacket[0]);
            empty.setMore(false);
            pages = new OfflineMessages[]{empty};
        }
        for (OfflineMessages page : pages) {
            session.write(page);
        }
    }

    /**
     * Relays a message by its target: a user, a group ("groupchat.") or a flow ("flow-comp.").
     * Group and flow members get it from the group or flow, with the sender in attributes 1
     * and 2. The sender gets way 0, status 1 when the target is unknown.
     */
    private void onMessage(String userId, Message message) {
        Data.User sender = data.user(userId);
        PeerId to = message.getTo();
        String component = to == null ? null : to.getComponentId();
        message.setSender(userId);
        if (message.getSenderName() == null) {
            message.setSenderName(sender.name);
        }
        boolean ok = false;
        if ("".equals(component)) {
            if (data.user(to.getId()) != null) {
                Message m = copy(message, new PeerId(userId), to.getId());
                pendingReceipts.put(m.getId(), userId);
                deliver(to.getId(), m);
                ok = true;
            }
        } else if (component != null && component.startsWith("groupchat.")) {
            Data.Group group = data.group(to.getId());
            if (group != null && group.member(userId) != null) {
                for (String member : group.memberIds()) {
                    if (!member.equals(userId)) {
                        deliver(member, copy(message, new PeerId(group.id, "groupchat."), member));
                    }
                }
                ok = true;
            }
        } else if (component != null && component.startsWith("flow-comp.")) {
            Data.Flow flow = data.flow(to.getId());
            if (flow != null && flow.members.contains(userId)) {
                flowHistory(flow.id).add(message);
                for (String member : flow.members) {
                    if (!member.equals(userId)) {
                        deliver(member, copy(message, new PeerId(flow.id, component), member));
                    }
                }
                ok = true;
            }
        }
        if (!ok) {
            log("message " + message.getId() + " from " + userId + " to unknown " + to);
        }
        MessageReceipt receipt = new MessageReceipt();
        receipt.setMessageId(message.getId());
        receipt.setWay(MessageReceipt.WAY_SERVER_TO_CLIENT);
        receipt.setStatus(ok ? MessageReceipt.STATUS_SUCCESS : MessageReceipt.STATUS_FAILED);
        IoSession session = online.get(userId);
        if (session != null) {
            session.write(receipt);
        }
    }

    /**
     * Way 1: the receiver has a single-chat message, so its sender gets way 2. Way 6: the last
     * offline page arrived; its items leave the queue and their senders get way 2.
     */
    private void onReceipt(String userId, MessageReceipt receipt) {
        if (receipt.getWay() == MessageReceipt.WAY_CLIENT_TO_SERVER) {
            clientReceived(receipt.getMessageId());
        } else if (receipt.getWay() == MessageReceipt.WAY_ALL_OFFLINE_CONFIRM) {
            List<OfflinePacket> acked = awaitingAck.remove(userId);
            if (acked == null) {
                return;
            }
            List<OfflinePacket> queue = queue(userId);
            for (OfflinePacket p : acked) {
                removeSame(queue, p);
                if (p instanceof OfflineMessage) {
                    clientReceived(((Message) ((OfflineMessage) p).getMessage()).getId());
                }
            }
        }
    }

    private void clientReceived(UUID messageId) {
        String sender = pendingReceipts.remove(messageId);
        if (sender == null) {
            return;
        }
        MessageReceipt receipt = new MessageReceipt();
        receipt.setMessageId(messageId);
        receipt.setWay(MessageReceipt.WAY_CLIENT_TO_CLIENT);
        receipt.setReceivedTime(System.currentTimeMillis());
        deliver(sender, receipt);
    }

    /**
     * Writes to the user's session, or queues for the next offline fetch.
     */
    void deliver(String userId, Packet packet) {
        IoSession session = online.get(userId);
        if (session != null) {
            try {
                session.write(packet);
                return;
            } catch (RuntimeException e) {
                log("write to " + userId + " failed: " + e);
            }
        }
        OfflinePacket item;
        if (packet instanceof Message) {
            OfflineMessage m = new OfflineMessage();
            m.setMessage(packet);
            m.setPacketTime(System.currentTimeMillis());
            item = m;
        } else if (packet instanceof Notification) {
            OfflineNotification n = new OfflineNotification();
            n.setNotification(packet);
            item = n;
        } else if (packet instanceof MessageReceipt) {
            OfflineClientReceipt r = new OfflineClientReceipt();
            r.setMessageReceipt(packet);
            r.setPacketTime(System.currentTimeMillis());
            item = r;
        } else {
            return;
        }
        queue(userId).add(item);
    }

    interface Fill {
        void fill(Notification n);
    }

    /**
     * Sends a notification of the type to each user, filled by fill.
     */
    void notifyUsers(Collection<String> userIds, int type, Fill fill) {
        for (String userId : new ArrayList<>(userIds)) {
            deliver(userId, notification(userId, type, fill));
        }
    }

    private Notification notification(String userId, int type, Fill fill) {
        Notification n = new Notification();
        n.setFrom(new PeerId("", ""));
        n.setTo(new PeerId(userId));
        n.setType(type);
        fill.fill(n);
        return n;
    }

    private OfflineNotification offlineNotification(String userId, int type, Fill fill) {
        OfflineNotification item = new OfflineNotification();
        item.setNotification(notification(userId, type, fill));
        return item;
    }

    /**
     * The message as one receiver gets it: same id and content, with the given from and to.
     */
    static Message copy(Message message, PeerId from, String receiver) {
        Message m = message.getCopy();
        m.setId(message.getId());
        m.setFrom(from);
        m.setTo(new PeerId(receiver));
        return m;
    }

    List<Message> flowHistory(String flowId) {
        List<Message> list = flowHistory.get(flowId);
        if (list == null) {
            list = new ArrayList<>();
            flowHistory.put(flowId, list);
        }
        return list;
    }

    private List<OfflinePacket> queue(String userId) {
        List<OfflinePacket> list = offline.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            offline.put(userId, list);
        }
        return list;
    }

    private static void removeSame(List<?> list, Object item) {
        for (Iterator<?> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
                return;
            }
        }
    }

    // ---------------------------------------------------------------- what clients see

    /**
     * The contact as the viewer sees it: a colleague when they share an org.
     */
    ContactNoticeInfo contactInfo(Data.User viewer, Data.User contact) {
        String shared = null;
        for (String orgId : contact.orgs) {
            if (viewer.orgs.contains(orgId)) {
                shared = orgId;
                break;
            }
        }
        String orgId = shared != null ? shared : (contact.orgs.isEmpty() ? "" : contact.orgs.get(0));
        Data.Org org = data.org(orgId);
        ContactNoticeInfo info = new ContactNoticeInfo();
        info.setUserId(contact.id);
        info.setName(contact.name);
        info.setType(shared != null ? ContactType.COLLEAGUE : ContactType.INNER_FRIEND);
        info.setDeptId(contact.deptId);
        info.setDeptName(contact.deptName);
        info.setEmail(contact.openInfo ? contact.email : "");
        info.setMobile(contact.openInfo ? contact.mobile : "");
        info.setOrgId(orgId);
        info.setOrgName(org == null ? "" : org.fullName);
        info.setOpenInfoForThisContact(contact.openInfo);
        return info;
    }

    List<ContactNoticeInfo> contactInfos(Data.User user) {
        List<ContactNoticeInfo> list = new ArrayList<>();
        for (String id : user.contacts) {
            Data.User contact = data.user(id);
            if (contact != null) {
                list.add(contactInfo(user, contact));
            }
        }
        return list;
    }

    GroupMemberInfo memberInfo(Data.Group group, Data.Member member) {
        Data.User user = data.user(member.id);
        Data.Org org = data.org(group.orgId);
        GroupMemberInfo info = new GroupMemberInfo();
        info.setMemberId(member.id);
        info.setRemarkName(member.remark != null ? member.remark : (user == null ? member.id : user.name));
        info.setRole(GroupMemberRole.valueOf(member.role));
        info.setOrgId(group.orgId == null ? "" : group.orgId);
        info.setOrgName(org == null ? "" : org.fullName);
        return info;
    }

    GroupAddInfo groupInfo(Data.Group group) {
        GroupAddInfo info = new GroupAddInfo();
        info.setGroupId(group.id);
        info.setGroupName(group.name);
        info.setGroupRemark(group.remark == null ? "" : group.remark);
        info.setGroupSize(group.members.size());
        info.setGroupType(GroupType.valueOf(group.type));
        info.setJoinNeedAdminAllow(group.joinNeedAdminAllow);
        List<GroupMemberInfo> members = new ArrayList<>();
        for (Data.Member m : group.members) {
            members.add(memberInfo(group, m));
        }
        info.setMembers(members);
        return info;
    }

    List<GroupAddInfo> groupInfos(String userId) {
        List<GroupAddInfo> list = new ArrayList<>();
        for (Data.Group g : data.groupsOf(userId)) {
            list.add(groupInfo(g));
        }
        return list;
    }

    OrgNoticeInfo orgInfo(Data.Org org) {
        OrgNoticeInfo info = new OrgNoticeInfo();
        info.setOrgId(org.id);
        info.setOrgFullName(org.fullName);
        info.setOrgShortName(org.shortName);
        info.setOrgInstanceId(org.instance);
        return info;
    }

    List<OrgNoticeInfo> orgInfos(Data.User user) {
        List<OrgNoticeInfo> list = new ArrayList<>();
        for (Data.Org org : data.orgsOf(user)) {
            list.add(orgInfo(org));
        }
        return list;
    }

    /**
     * A list in CodecableDtoUtils layout, gzipped; the client reads it with ZipUtil.zip2Byte.
     */
    static byte[] zipped(List<? extends Codecable> list) {
        return AttributeSupport.gzip(CodecableDtoUtils.encode(new PacketBuffer(), list));
    }

    // ---------------------------------------------------------------- files

    private void negotiateUpload(IoSession session, String userId, NegotiateUploadFile request) {
        if (files.containsKey(request.getFileId())) {
            // 文件已存在，直接完成
            NegotiateUploadFileResult result = request.createResult(NegotiateUploadFileResult.STATUS_REUSE_FILE);
            result.setOriginalFileId(request.getFileId());
            session.write(result);
            uploaded(userId, request);
            return;
        }
        uploads.put(request.getFileId(), new Upload(userId, request));
        NegotiateUploadFileResult result = request.createResult(NegotiateUploadFileResult.STATUS_SUCCESS);
        result.setTransType(0);
        result.setProxyHost(HOST);
        result.setProxyPort(getProxyPort());
        result.setStartOffset(0);
        session.write(result);
    }

    private void negotiateDownload(IoSession session, NegotiateDownloadFile request) {
        StoredFile file = files.get(request.getFileId());
        if (file == null) {
            session.write(request.createResult(NegotiateDownloadFileResult.STATUS_FILE_NOT_FOUND));
            return;
        }
        if (request.getStartOffset() < 0 || request.getStartOffset() > file.bytes.length) {
            session.write(request.createResult(NegotiateDownloadFileResult.STATUS_INVALID_OFFSET));
            return;
        }
        downloads.put(request.getDownloadTokenId(), new Download(request.getFileId(), request.getStartOffset()));
        NegotiateDownloadFileResult result = request.createResult(NegotiateDownloadFileResult.STATUS_SUCCESS);
        result.setTransType(0);
        result.setFileName(file.name);
        result.setFileSize(file.bytes.length);
        result.setMimeType(file.mimeType);
        result.setHash(Data.md5(file.bytes));
        result.setProxyHost(HOST);
        result.setProxyPort(getProxyPort());
        session.write(result);
    }

    /**
     * After the bytes are in: deal type 0 delivers the carried message like a sent one, deal
     * type 1 runs the carried command and sends its reply to the uploader.
     */
    private void uploaded(String userId, NegotiateUploadFile request) {
        FileTransferCompleteDealType deal = request.getFileSuccessDealType();
        if (deal instanceof SendMessageDealType) {
            onMessage(userId, ((SendMessageDealType) deal).getMessage());
        } else if (deal instanceof SendCommandDealType) {
            Command reply = commands.handle(userId, ((SendCommandDealType) deal).getCommand());
            IoSession session = online.get(userId);
            if (reply != null && session != null) {
                session.write(reply);
            }
        }
    }

    private void proxyLoop() {
        while (!stopped) {
            try {
                final Socket socket = proxySocket.accept();
                daemon("ImServer Proxy Transfer", () -> transfer(socket));
            } catch (IOException e) {
                if (!stopped) {
                    log("proxy accept failed: " + e);
                }
            }
        }
    }

    /**
     * Upload: 0x00, file id, the bytes; answered with their MD5. Download: 0x01, token; answered
     * with the bytes from the offset, then the socket closes.
     */
    private void transfer(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int kind = in.read();
            UUID id = new UUID(in.readLong(), in.readLong());
            if (kind == 0) {
                Upload upload;
                synchronized (data) {
                    upload = uploads.remove(id);
                }
                if (upload == null) {
                    return;
                }
                NegotiateUploadFile request = upload.request;
                byte[] bytes = new byte[(int) request.getFileSize()];
                in.readFully(bytes);
                out.write(Data.md5(bytes));
                out.flush();
                synchronized (data) {
                    files.put(id, new StoredFile(request.getFileName(), request.getMimeType(), bytes));
                    uploaded(upload.userId, request);
                }
            } else if (kind == 1) {
                StoredFile file;
                Download download;
                synchronized (data) {
                    download = downloads.remove(id);
                    file = download == null ? null : files.get(download.fileId);
                }
                if (file == null) {
                    return;
                }
                out.write(file.bytes, (int) download.offset, file.bytes.length - (int) download.offset);
                out.flush();
            }
        } catch (IOException e) {
            log("file transfer failed: " + e);
        } finally {
            closeQuietly(socket);
        }
    }

    private static class StoredFile {
        final String name;
        final String mimeType;
        final byte[] bytes;

        StoredFile(String name, String mimeType, byte[] bytes) {
            this.name = name == null ? "" : name;
            this.mimeType = mimeType == null ? "" : mimeType;
            this.bytes = bytes;
        }
    }

    private static class Upload {
        final String userId;
        final NegotiateUploadFile request;

        Upload(String userId, NegotiateUploadFile request) {
            this.userId = userId;
            this.request = request;
        }
    }

    private static class Download {
        final UUID fileId;
        final long offset;

        Download(UUID fileId, long offset) {
            this.fileId = fileId;
            this.offset = offset;
        }
    }

    // ---------------------------------------------------------------- misc

    private static void daemon(String name, Runnable runnable) {
        Thread t = new Thread(runnable, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }

    static void log(String msg) {
        System.out.println("[ImServer] " + msg);
    }
}
