/*
 * Runs an Android service whose daemon thread keeps the shared connection service connected. The
 * thread waits while the client is connected, retries every 30 s while the network is down, and
 * attempts a reconnect when woken. Depending on the login error, it then stops and logs out, or
 * backs off before trying again. Wake-ups come from onStartCommand, from the network-available
 * callback and from callers using notifyReconnect through the static instance. onDestroy stops the
 * thread and unregisters the callback, then asks the system to start this service again.
 */
package com.eltetec.base.connect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ConnectFailedException;
import com.eltetec.android.exception.LoginException;
import com.eltetec.android.exception.MaintainModeException;
import com.eltetec.android.exception.NetworkInvaildException;
import com.eltetec.android.exception.SessionExpiredException;
import com.eltetec.android.exception.UserLogoutOnAnotherDeviceException;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.android.utils.NetworkUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description 重连服务
 */

public class ReconnectWorkerService extends Service {

    private static final String TAG = "ReconnectWorkerService";
    private ReconnectWorker reconnectWorker;
    private GXConnectionService connectionService;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static ReconnectWorkerService instance;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {
        super.onCreate();
        // GXClient must already hold its GXService before this service is created.
        connectionService = GXClient.getInstance().getGxService().getConnectionService();
        reconnectWorker = new ReconnectWorker();
        reconnectWorker.setName(TAG);
        reconnectWorker.setDaemon(true);
        reconnectWorker.start();
        instance = this;
        // 监测网络连接
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for a network with internet capability over Wi-Fi or cellular. Each time such a
        // network becomes available, the callback wakes the worker.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                LoggerUtil.i("onAvailable: "+network);
                ReconnectWorkerService.this.notifyReconnect();
            }
        };
        connectivityManager.requestNetwork(request, networkCallback);
        LoggerUtil.i("onCreate ReconnectWorkerService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerUtil.i("onStartCommand ReconnectWorkerService");
        // Clears stopped on each start command, then wakes the worker if it is waiting, or
        // starts a new one if it has ended.
        reconnectWorker.stopped = false;
        notifyReconnect();
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    public static ReconnectWorkerService getInstance() {
        return instance;
    }

    private class ReconnectWorker extends Thread {

        public boolean stopped = false;
        /**
         * True for the duration of a reconnect attempt; signal skips waking the thread while it
         * holds, and isReconnecting reports it.
         */
        private AtomicBoolean working = new AtomicBoolean(false);

        /**
         * Refers to the same thread object, so waitFor waits on the monitor that run already
         * holds.
         */
        private ReconnectWorker that = this;

        /**
         * @Title: waitFor
         * @Description: 等待一段时间
         * @param timeout 时长(ms)
         */
        private void waitFor(int... timeout) {
            // Must be called while holding this thread's monitor, which run provides. An interrupt
            // is only logged, so the loop goes on and re-checks stopped.
            try {
                if (timeout == null || timeout.length <= 0) {
                    LoggerUtil.d(TAG, "waitFor");
                    that.wait();
                } else {
                    LoggerUtil.d(TAG, "waitFor: " + Arrays.toString(timeout));
                    that.wait(timeout[0]);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * @Title: signal
         * @Description: 通知唤醒方法
         */
        void signal() {
            // Only a worker that is not mid-attempt is woken; notifyAll needs the monitor, which a
            // waiting worker has released.
            if (!working.get()) {
                synchronized (this) {
                    notifyAll();
                }
            }
        }

        @Override
        public void run() {
            // The loop holds the monitor for its whole life and releases it only inside wait, so a
            // signal blocks until the worker is waiting.
            synchronized (this) {
                while (!stopped) {
                    // While offline, it reports the failure and then sleeps up to 30,000 ms, or
                    // less if signalled.
                    if (!NetworkUtils.isNetworkAvailable(ReconnectWorkerService.this.getApplicationContext())) {
                        LoggerUtil.d(TAG, "Network unavailable. try again after network available");
                        // 网络连接失败的时候
                        connectionService.onConnectionFailed(new NetworkInvaildException("网络连接失败"));
                        waitFor(30000);
                        continue;
                    }

                    // While connected, it sleeps until signalled, with no timeout.
                    if (connectionService.isConnected()) {
                        waitFor();
                        continue;
                    }

                    if (working.get()) {
                        // 被其他方法打断了，或者某种BUG
                        LoggerUtil.i("连接中...");
                        continue;
                    }

                    // Set before the attempt, and cleared on every outcome below before any wait.
                    working.set(true);

                    try {
                        connectionService.onConnecting();
                        LoggerUtil.d(TAG, "Trying reconnect");
                        // After a successful reconnect, offline messages are fetched and handled as
                        // at login. In both outcomes the worker then waits to be signalled.
                        if (connectionService.reconnect()) {
                            connectionService.receiveOfflineMessage(true);
                            LoggerUtil.d(TAG, "Reconnect success");
                            stopped = false;
                        }
                        working.set(false);
                        waitFor();
                    } catch (LoginException e) {
                        e.printStackTrace();
                        working.set(false);

                        // A session conflict or an expired or blocked account sets stopped, so the
                        // following continue ends the loop. Maintenance mode disconnects and waits
                        // 10,000 ms before retrying.
                        if (e.getErrorType() != null) {
                            LoggerUtil.d(TAG, "LoginException: " + e.getErrorType().getErrorMsg());
                            switch (e.getErrorType()) {
                                case REASON_SESSION_CONFLICT:
                                    stopped = true;
                                    connectionService.disconnect();
                                    connectionService.onConnectionClosed(new UserLogoutOnAnotherDeviceException("用户在其他设备登录"));
                                    GXClient.getInstance().getGxService().getUserService().logout();
                                    break;
                                case REASON_TOKEN_EXPIRE:
                                case REASON_ACCOUNT_NOT_ACTIVATE:
                                case REASON_SECURITY_CONTROL:
                                case REASON_OLDER_CLIENT_VERSION:
                                    stopped = true;
                                    connectionService.logout();

                                    e.printStackTrace();
                                    connectionService.onConnectionClosed(new SessionExpiredException("token失效，请重新登录"));
                                    GXClient.getInstance().getGxService().getUserService().logout();
                                    break;
                                case REASON_MAINTAIN_MODE:
                                    connectionService.disconnect();
                                    LoggerUtil.d(TAG, "Server under maintain mode, try again after 10 minutes");
                                    connectionService.onConnectionClosed(new MaintainModeException("服务器维护中..."));
                                    waitFor(10 * 1000);
                                    break;
                            }
                            continue;
                        }

                        // A login error without a type is treated as a plain connection failure
                        // and retried after 3,000 ms.
                        LoggerUtil.d(TAG, "LoginException Could not connect to server, try again after 3 seconds");
                        connectionService.onConnectionClosed(new ConnectFailedException("连接服务器失败"));
                        waitFor(3 * 1000);
                    } catch (Exception e) {
                        // Any other failure is reported, the connection is dropped, and another
                        // try follows after 3,000 ms.
                        connectionService.onConnectionClosed(new ConnectFailedException("连接服务器失败"));
                        working.set(false);
                        LoggerUtil.d(TAG, "LoginException: " + e.getMessage());
                        e.printStackTrace();
                        connectionService.disconnect();
                        LoggerUtil.d(TAG, "Could not connect to server, try again after 3 seconds");
                        waitFor(3 * 1000);
                    }
                }
                // Reached only when stopped is true. The thread then ends, and notifyReconnect
                // starts a fresh one if called.
                LoggerUtil.d(TAG, "Exiting reconnect worker");
            }
        }
    }

    public void notifyReconnect() {
        LoggerUtil.i("notifyReconnect reconnectWorker state = "+reconnectWorker.getState());
        // Other states, such as RUNNABLE or BLOCKED, need no action, since the worker is already
        // running and will re-check its conditions.
        switch (reconnectWorker.getState()) {
            case NEW:
                reconnectWorker.start();
                LoggerUtil.i("notifyReconnect start");
                break;
            case WAITING:
            case TIMED_WAITING:
                reconnectWorker.signal();
                LoggerUtil.i("notifyReconnect signal");
                break;
            case TERMINATED:
                // 线程已结束：另起一个，不在调用者的线程里跑循环
                reconnectWorker = new ReconnectWorker();
                reconnectWorker.setName(TAG);
                reconnectWorker.setDaemon(true);
                reconnectWorker.start();
                LoggerUtil.i("notifyReconnect restart");
                break;
        }
    }


    public boolean isReconnecting() {
        // Guards calls made before onCreate has created the worker.
        if (reconnectWorker == null) {
            return false;
        }

        return reconnectWorker.working.get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopped is set before the interrupt, so a waiting worker wakes inside waitFor, sees the
        // flag and leaves the loop.
        reconnectWorker.stopped = true;
        reconnectWorker.interrupt();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
        instance = null;
        // Asks the system to start this service again right after it is destroyed.
        Intent intent = new Intent(getApplicationContext(), ReconnectWorkerService.class);
        startService(intent);
        LoggerUtil.d(TAG, "onDestroy 重启 ReconnectWorkerService");
    }
}
