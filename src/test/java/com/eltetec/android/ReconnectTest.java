package com.eltetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXConnectionListener;
import com.eltetec.base.connect.ReconnectWorkerService;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageReceipt;
import com.eltetec.stubs.server.ImServer;
import com.eltetec.testing.Peer;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The reconnect worker as the main screen starts it (startService), with links the server drops.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    private final ImServer im = StandIn.servers().getImServer();

    private static ServiceController<ReconnectWorkerService> startWorker() {
        return Robolectric.buildService(ReconnectWorkerService.class).create().startCommand(0, 1);
    }

    /**
     * Counts the connection events the app's listeners get.
     */
    private static class Events implements GXConnectionListener {
        final AtomicInteger connected = new AtomicInteger();
        final AtomicInteger connecting = new AtomicInteger();

        Events() {
            GXClient.getInstance().addConnectionListener(this);
        }

        @Override
        public void onConnected() {
            connected.incrementAndGet();
        }

        @Override
        public void onClosed(ImException e) {
        }

        @Override
        public void onConnecting() {
            connecting.incrementAndGet();
        }

        @Override
        public void onReconnectFailed(ImException e) {
        }
    }

    @Test
    public void droppedLinkLogsBackInAndGetsWhatCameMeanwhile() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            assertNull(StandIn.login("u1"));
            Peer u2 = Peer.login("u2");
            // the link drops before the main screen started the worker
            im.disconnect("u1");
            StandIn.waitFor("closed link", 10000, () -> !GXClient.getInstance().isConnected());
            Message sent = u2.sendText("u1", "断线期间");

            startWorker();
            StandIn.waitFor("row after reconnect", 20000, () -> MessagingTest.rows("u2").size() == 1);
            assertEquals("断线期间", MessagingTest.rows("u2").get(0).getText());
            u2.next(MessageReceipt.class, r -> r.getMessageId().equals(sent.getId())
                    && r.getWay() == MessageReceipt.WAY_CLIENT_TO_CLIENT);

            // with the worker running
            Events events = new Events();
            im.disconnect("u1");
            StandIn.waitFor("second reconnect", 20000, () -> events.connected.get() == 1 && im.isOnline("u1"));
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void logoutClosesTheLinkForGood() throws Exception {
        assertNull(StandIn.login("u1"));
        startWorker();
        Events events = new Events();
        AtomicInteger done = new AtomicInteger();
        GXClient.getInstance().logout(new InvokeCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                done.incrementAndGet();
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        StandIn.waitFor("link closed", 10000, () -> !im.isOnline("u1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, done.get());
        assertNull(GXClient.getInstance().getUserInfoManager().getUserInfo());

        // the main screen's onResume wakes the worker: it must not log back in
        ReconnectWorkerService.getInstance().notifyReconnect();
        StandIn.waitFor("worker's attempt", 10000, () ->
                events.connecting.get() > 0 && !ReconnectWorkerService.getInstance().isReconnecting());
        assertFalse("logged back in after logout", im.isOnline("u1"));
    }

    @Test
    public void refusedTokenEndsTheWorkerAndALaterWakeStartsAnother() throws Exception {
        assertNull(StandIn.login("u1"));
        ServiceController<ReconnectWorkerService> worker = startWorker();
        // the server no longer knows the token: the reconnect is refused and the user logged out
        StandIn.servers().getData().tokens.clear();
        im.disconnect("u1");
        Thread first = ReflectionHelpers.getField(worker.get(), "reconnectWorker");
        StandIn.waitFor("worker ended", 20000, () -> first.getState() == Thread.State.TERMINATED);
        assertNull(GXClient.getInstance().getUserInfoManager().getUserInfo());

        // the main screen is opened again and wakes the worker from its own thread
        worker.startCommand(0, 2);
        Thread caller = new Thread(() -> ReconnectWorkerService.getInstance().notifyReconnect());
        caller.start();
        caller.join(10000);
        assertFalse("notifyReconnect ran the worker's loop on the caller's thread", caller.isAlive());
        assertFalse(im.isOnline("u1"));
    }
}
