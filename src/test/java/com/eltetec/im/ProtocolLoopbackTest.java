/*
 * Runs the client IoConnector against a loopback server socket whose acceptor thread wraps each
 * accepted socket in an IoSession with the same version encoder and decoder. Every Recorder, on
 * the server side and the client side alike, feeds the two shared queues. The test thread reads
 * decoded packets from received and codec failures from errors. The first test writes a handshake,
 * an authenticate and a message in that order and checks them as they come out. The second sends a
 * raw frame with no handshake and expects a CodecException and a closed connection.
 */
package com.eltetec.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltetec.im.net.core.IdleStatus;
import com.eltetec.im.net.core.IoConnector;
import com.eltetec.im.net.core.IoHandler;
import com.eltetec.im.net.core.IoSession;
import com.eltetec.im.protocol.base.Handshake;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.exception.CodecException;
import com.eltetec.im.protocol.packets.ClientAuthenticate;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.v2.VersionPacketDecoder;
import com.eltetec.im.protocol.v2.VersionPacketEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The client's IoConnector against a loopback socket whose side decodes with the same version
 * codecs: what one side writes the other reads field for field, and a bad frame is refused.
 */
public class ProtocolLoopbackTest {

    private ServerSocket serverSocket;
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for a free port, and the socket listens on loopback only with a
        // backlog of 5. The tests read the chosen port back with getLocalPort.
        serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                // The loop has no exit of its own: tearDown closes the server socket, accept then
                // throws, and the empty catch ends the thread.
                while (true) {
                    Socket socket = serverSocket.accept();
                    // Each connection gets new codec instances and its own Recorder, so decoder
                    // state such as the version a handshake sets is never shared between
                    // connections.
                    new IoSession(socket, new VersionPacketEncoder(), new VersionPacketDecoder(), new Recorder(), 0, 0, 0).start();
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the thread blocked in accept cannot keep the JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @After
    public void tearDown() throws Exception {
        serverSocket.close();
    }

    @Test
    public void handshakeAuthenticateAndMessageArriveWithTheirFields() throws Exception {
        IoConnector connector = new IoConnector("127.0.0.1", serverSocket.getLocalPort());
        connector.setEncoder(new VersionPacketEncoder());
        connector.setDecoder(new VersionPacketDecoder());
        connector.setIoHandler(new Recorder());
        connector.setConnectionTimeout(5);
        IoSession client = connector.connect().get(5, TimeUnit.SECONDS);

        Handshake handshake = new Handshake();
        handshake.setVersion(5);
        // The handshake goes first because the server's decoder refuses a frame that comes before
        // it, as the second test shows.
        client.write(handshake);

        ClientAuthenticate auth = new ClientAuthenticate();
        auth.setTokenId(UUID.randomUUID());
        auth.setDeviceId(UUID.randomUUID());
        auth.setUserId("u1");
        auth.setClientVersionCode(20);
        auth.setClientType(1);
        auth.setClientVersionName("3.8.25");
        auth.setGxSdkVersion("");
        auth.setAppKey("");
        auth.setAppId("");
        auth.setDeviceName("robolectric");
        auth.setDeviceOsVersion("15");
        auth.setSystemVersion("Android");
        auth.setKickOut(true);
        auth.setOrgId("org1");
        client.write(auth);

        Message message = new Message();
        message.setFrom(new PeerId("u1", ""));
        message.setTo(new PeerId("u2", ""));
        message.setMessageBody("你好 [微笑]");
        message.setBusinessType(0);
        message.setSender("u1");
        client.write(message);

        // Packets come back in write order because they share one connection; if another type
        // arrives first, the cast throws ClassCastException.
        Handshake gotHandshake = (Handshake) poll();
        assertEquals(5, gotHandshake.getVersion());
        ClientAuthenticate gotAuth = (ClientAuthenticate) poll();
        // This relies on ClientAuthenticate.equals, so every field that equals compares must
        // survive the round trip.
        assertEquals(auth, gotAuth);
        Message gotMessage = (Message) poll();
        // The test never sets the id; whatever the sent object holds must come back unchanged.
        assertEquals(message.getId(), gotMessage.getId());
        assertEquals("u2", gotMessage.getTo().getId());
        assertEquals("你好 [微笑]", gotMessage.getMessageBody());
        assertEquals("u1", gotMessage.getSender());
        client.close(true);
    }

    @Test
    public void frameBeforeHandshakeIsRefused() throws Exception {
        try (Socket raw = new Socket("127.0.0.1", serverSocket.getLocalPort())) {
            OutputStream out = raw.getOutputStream();
            // type 31 (Message), body length 1: no handshake has set the protocol version
            out.write(new byte[]{31, 1, 0});
            out.flush();
            // Waits up to 5 seconds; a null result fails the assertion with the message "null"
            // through String.valueOf.
            Throwable error = errors.poll(5, TimeUnit.SECONDS);
            assertTrue(String.valueOf(error), error instanceof CodecException);
            // the session is closed on the error: the peer reads end of stream
            raw.setSoTimeout(5000);
            assertEquals(-1, raw.getInputStream().read());
        }
    }

    /**
     * Waits up to 5 seconds for the next decoded packet. On failure it prints the recorded errors,
     * so a codec failure shows instead of a bare timeout.
     */
    private Object poll() throws InterruptedException {
        Object o = received.poll(5, TimeUnit.SECONDS);
        if (o == null) {
            throw new AssertionError("nothing received; errors: " + errors);
        }
        return o;
    }

    /**
     * Records what either end decodes, and every exception, into the enclosing test's queues; the
     * other callbacks do nothing.
     */
    private class Recorder implements IoHandler {
        @Override
        public void onSessionCreated(IoSession session) {
        }

        @Override
        public void onMessageReceived(IoSession session, Object message) {
            received.add(message);
        }

        @Override
        public void onMessageSent(IoSession session, Object message) {
        }

        @Override
        public void onException(IoSession session, Throwable cause) {
            errors.add(cause);
        }

        @Override
        public void onSessionIdle(IoSession session, IdleStatus idleStatus, int count) {
        }

        @Override
        public void onSessionClosed(IoSession session) {
        }
    }
}
