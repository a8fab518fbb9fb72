/*
 * Wraps one dynamically registered BroadcastReceiver that turns the screen-on, screen-off and
 * user-present system broadcasts into calls on a SreenStateListener. setScreenReceiverListener
 * registers the receiver, and stopScreenReceiverListener must undo that on the same context. The
 * receiver reads the listener field each time a broadcast arrives, so when the listener is null
 * the events are dropped.
 */
package com.eltetec.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eltetec.android.utils.LoggerUtil;

/**
 * Listens for the screen turning on or off and for the user unlocking the device.
 */
public class ScreenReceiverUtil {

    private Context mContext;
    private SreenBroadcastReceiver mScreenReceiver;
    private SreenStateListener mStateReceiverListener;

    public ScreenReceiverUtil(Context context) {
        mContext = context;
    }

    /**
     * Each call creates and registers a new receiver but keeps only the latest one in
     * mScreenReceiver, and that is the only one stopScreenReceiverListener can unregister.
     */
    public void setScreenReceiverListener(SreenStateListener listener) {
        mStateReceiverListener = listener;
        mScreenReceiver = new SreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    public void stopScreenReceiverListener() {
        // The null check turns a repeated stop, or a stop with no earlier start, into a no-op.
        // Clearing the field afterwards keeps unregisterReceiver from running twice on the same
        // receiver, which would throw IllegalArgumentException.
        if (mScreenReceiver != null) {
            mContext.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }

    /**
     * An inner (non-static) class, so it can read the outer mStateReceiverListener when a
     * broadcast arrives.
     */
    public class SreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LoggerUtil.d("ScreenReceiverUtil", "SreenLockReceiver-->监听到系统广播：" + action);
            if (mStateReceiverListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {         // 开屏
                mStateReceiverListener.onSreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mStateReceiverListener.onSreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                mStateReceiverListener.onUserPresent();
            }
        }
    }

    /**
     * 监听sreen状态对外回调接口
     */
    public interface SreenStateListener {
        void onSreenOn();

        void onSreenOff();

        void onUserPresent();
    }
}
