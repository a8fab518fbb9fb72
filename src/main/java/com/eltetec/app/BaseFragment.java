/*
 * Lazily created MVP fragment that shows the IM connection state in its menu_title view and hosts
 * a blocking progress dialog. Once its root view exists, it registers itself as a connection
 * listener. Each callback switches to the UI thread and rewrites the title, and onDestroy
 * unregisters the listener. On connect, the title returns to a label chosen by the concrete
 * subclass.
 */
package com.eltetec.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.mvp.IPresent;
import cn.droidlover.xdroidmvp.mvp.XLazyFragment;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.h5.view.widgets.GXInvokeProgressDialog;
import com.eltetec.android.listener.GXConnectionListener;
import com.eltetec.android.statusbar.StatusBarUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.main.ContactFragment;
import com.eltetec.app.main.ConversationFragment;
import com.eltetec.app.main.FunctionFragment;
import com.eltetec.app.main.MeFragment;

public abstract class BaseFragment<P extends IPresent> extends XLazyFragment<P> implements GXConnectionListener {

    /**
     * The menu_title view. It is null when the layout lacks that id, and then every callback
     * leaves the UI unchanged.
     */
    private TextView textView;

    private GXInvokeProgressDialog progressDialog;

    @Override
    protected void onCreateViewLazy(Bundle s) {
        super.onCreateViewLazy(s);
        // Registration happens only when the lazy root view exists, so a fragment whose view never
        // loads gets no connection callbacks.
        if (getRootView() != null) {
            textView = getRootView().findViewById(R.id.menu_title);
            GXClient.getInstance().getConnectionManager().addConnectionListener(this);
        }
    }

    /**
     * Shows the waiting dialog with the message, replacing one already shown.
     */
    public void showAlertDialog(String msg) {
        dismissDialog();
        progressDialog = new GXInvokeProgressDialog(getActivity(), msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismissD();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GXClient.getInstance().removeConnectionListener(this);
    }

    @Override
    public void onClosed(ImException e) {
        // Callbacks can arrive after the fragment has detached, and without an activity there is
        // nothing to post to.
        if (getActivity() == null) {
            return;
        }
        // Listener calls may come from a non-UI thread, so the view is touched only inside
        // runOnUiThread.
        getActivity().runOnUiThread(() -> {
            // 更新界面
            if (textView != null) {
                LoggerUtil.i("onClosed");
                textView.setText("连接关闭");
            }
        });
    }

    public void setStatusBar(View statusBar) {
        // The translucent switch runs before the null checks, so the window changes even when no
        // view is given to pad.
        boolean isOK = StatusBarUtils.translucentStatusBar(getActivity(), false);
        if (!isOK) {
            LoggerUtil.i("setStatusBar failed");
            return;
        }
        if (statusBar == null || getActivity() == null) {
            return;
        }
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
        statusBar.setPadding(0, statusBarHeight, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onReconnectFailed(ImException e) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (textView != null) {
                LoggerUtil.i("onReconnectFailed");
                textView.setText("连接失败");
            }
        });
    }

    @Override
    public void onConnected() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (textView != null) {
                LoggerUtil.i("onConnected");
                // instanceof picks the label: fixed text for ConversationFragment, ContactFragment
                // and MeFragment, and the organization name from user info for FunctionFragment.
                // Other subclasses keep the current text.
                if (BaseFragment.this instanceof ConversationFragment) {
                    textView.setText("星桥");
                } else if (BaseFragment.this instanceof FunctionFragment) {
                    textView.setText(GXClient.getInstance().getUserInfoManager().getUserInfo().getOrgName());
                } else if (BaseFragment.this instanceof ContactFragment) {
                    textView.setText("通讯录");
                } else if (BaseFragment.this instanceof MeFragment) {
                    textView.setText("我");
                }
            }
        });
    }

    @Override
    public void onConnecting() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (textView != null) {
                LoggerUtil.i("onConnecting");
                textView.setText("连接中...");
            }
        });
    }
}
