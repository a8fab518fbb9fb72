/*
 * Opens a session to the IM port of the StandIn servers with the version codecs. It sends a
 * handshake, then a ClientAuthenticate carrying a token issued for the user, and blocks in next
 * until an AuthenticateSuccess arrives. From then on the session's callbacks drive it: each
 * received Message is answered at once with a client-to-server receipt, and every packet is
 * queued. Tests write through send or sendText and read with next, which consumes the queue in
 * arrival order.
 */
package com.eltetec.testing;

import com.eltetec.im.net.core.IdleStatus;
import com.eltetec.im.net.core.IoConnector;
import com.eltetec.im.net.core.IoHandler;
import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.protocol.base.Handshake;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.packets.AuthenticateSuccess;
import com.eltetec.im.protocol.packets.ClientAuthenticate;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageReceipt;
import com.eltetec.im.protocol.v2.VersionPacketDecoder;
import com.eltetec.im.protocol.v2.VersionPacketEncoder;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * A second user on its own connection, made with the project's IoConnector and version codecs:
 * it logs in with a token of the stand-in registration server, acknowledges each message it gets
 * (receipt way 1) and keeps every packet for the test to read.
 */
public class Peer implements IoHandler {

    public final String userId;
    private final BlockingQueue<Packet> packets = new LinkedBlockingQueue<>();
    /**
     * Set only by login once the connection is up, and login is the only way to get a Peer, so
     * send and close never see null here.
     */
    private IoSession session;

    private Peer(String userId) {
        this.userId = userId;
    }

    public static Peer login(String userId) throws Exception {
        Peer peer = new Peer(userId);
        IoConnector connector = new IoConnector("127.0.0.1", StandIn.servers().getImPort());
        connector.setEncoder(new VersionPacketEncoder());
        connector.setDecoder(new VersionPacketDecoder());
        connector.setIoHandler(peer);
        connector.setConnectionTimeout(5);
        peer.session = connector.connect().get(5, TimeUnit.SECONDS);
        Handshake handshake = new Handshake();
        handshake.setVersion(5);
        peer.session.write(handshake);
        ClientAuthenticate auth = new ClientAuthenticate();
        // The token comes back as a string and is parsed as a UUID; a token not in UUID form
        // throws IllegalArgumentException here.
        auth.setTokenId(UUID.fromString(StandIn.servers().getData().issueToken(userId)));
        auth.setDeviceId(UUID.randomUUID());
        auth.setUserId(userId);
        auth.setClientType(1);
        auth.setKickOut(true);
        peer.session.write(auth);
        // Waits up to 10 seconds. Packets that arrive before the success are consumed and lost,
        // and a timeout throws AssertionError out of login.
        peer.next(AuthenticateSuccess.class, p -> true);
        return peer;
    }

    /**
     * A single-chat text to the user, as the app addresses and stamps it.
     */
    public Message sendText(String toUserId, String text) {
        Message m = new Message();
        m.setFrom(new PeerId(userId, ""));
        m.setTo(new PeerId(toUserId, ""));
        m.setMessageBody(text);
        // The arrival time is stamped with the sender's own clock before the write.
        m.setArrivedTime(System.currentTimeMillis());
        session.write(m);
        return m;
    }

    public void send(Packet packet) {
        session.write(packet);
    }

    /**
     * Waits up to 10 s for the next packet of that type that matches; earlier ones are dropped.
     */
    @SuppressWarnings("unchecked")
    public <T extends Packet> T next(Class<T> type, Predicate<T> match) throws InterruptedException {
        // Polling in 100 ms steps lets the loop recheck the deadline; a null poll fails isInstance
        // and the loop goes on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Packet p = packets.poll(100, TimeUnit.MILLISECONDS);
            // A packet of another type, or one the predicate rejects, is dropped, so a later call
            // cannot find it. Ask for packets in the order they arrive.
            if (type.isInstance(p) && match.test((T) p)) {
                return (T) p;
            }
        }
        throw new AssertionError(userId + " got no " + type.getSimpleName());
    }

    public void close() {
        session.close(true);
    }

    @Override
    public void onSessionCreated(IoSession session) {
    }

    @Override
    public void onMessageReceived(IoSession session, Object message) {
        // The receipt is written before the message is queued, so by the time next returns the
        // message its receipt has been written.
        if (message instanceof Message) {
            MessageReceipt receipt = new MessageReceipt();
            receipt.setMessageId(((Message) message).getId());
            receipt.setWay(MessageReceipt.WAY_CLIENT_TO_SERVER);
            session.write(receipt);
        }
        // Assumes the decoder yields only Packet objects; anything else throws ClassCastException
        // in this callback.
        packets.add((Packet) message);
    }

    @Override
    public void onMessageSent(IoSession session, Object message) {
    }

    /**
     * Exceptions are ignored, so a failing session shows up only as next timing out.
     */
    @Override
    public void onException(IoSession session, Throwable cause) {
    }

    @Override
    public void onSessionIdle(IoSession session, IdleStatus idleStatus, int count) {
    }

    @Override
    public void onSessionClosed(IoSession session) {
    }
}
