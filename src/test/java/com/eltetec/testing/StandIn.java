/*
 * Keeps one StandInServers for the JVM, replaced by restart at each application start, and gives
 * tests two waits. waitFor pumps the main looper until a condition holds. login points the app's
 * connection service at the IM port, logs in through GXClient with a freshly issued token, and
 * waits until the callback answers.
 */
package com.eltetec.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.LoginCallback;
import com.eltetec.stubs.server.StandInServers;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The stand-in servers of the running test and the waits a test needs while the app's threads
 * and main looper do their work.
 */
public final class StandIn {

    private static StandInServers servers;

    private StandIn() {
    }

    /**
     * Stops the previous servers before starting new ones. A start failure is rethrown unchecked,
     * so callers need no throws clause.
     */
    static synchronized void restart() {
        if (servers != null) {
            servers.stop();
        }
        try {
            servers = new StandInServers();
            servers.start(0, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null until the first restart.
     */
    public static synchronized StandInServers servers() {
        return servers;
    }

    /**
     * Runs the main looper until the condition holds; fails after timeoutMs.
     */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling runs the tasks already posted to the main looper, so callbacks the app posts
            // there can change the condition before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so even a timeout of 0 gets one idle
            // and one check.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in as LoginActivity does once the registration server answered: the IM address from
     * the reply, then GXClient.login with the issued token. Returns null on success, else the
     * error the callback gave.
     */
    public static String login(String userId) {
        String token = servers().getData().issueToken(userId);
        // Must come before login so that the connection goes to the IM port of these servers.
        GXClient.getInstance().getGxService().getConnectionService().setConfig("127.0.0.1", servers().getImPort());
        final AtomicReference<String> result = new AtomicReference<>();
        GXClient.getInstance().login(userId, token, null, new LoginCallback() {
            @Override
            public void onSuccess() {
                // The empty string marks success because null means no answer yet. An error string
                // is never empty, since it always holds the code and a space.
                result.set("");
            }

            @Override
            public void onError(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        waitFor("login of " + userId, 30000, () -> result.get() != null);
        return result.get().isEmpty() ? null : result.get();
    }
}
