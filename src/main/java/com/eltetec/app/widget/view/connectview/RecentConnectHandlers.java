/*
 * Listens to the IM connection manager and keeps the stored connection state up to date, and
 * renders that state onto a status view. Connection events go through
 * RecentChatConnectSharedPreferencesUtil.updateConnectState. updateView walks a fixed list of
 * handlers on the UI thread and lets the first one whose accept returns true configure the view.
 * The same handler instances serve every call, so any handler that keeps the last activity or view
 * in fields shares it across screens.
 */
package com.eltetec.app.widget.view.connectview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.listener.GXConnectionListener;
import com.eltetec.app.widget.view.connectview.handlers.ConnectSuccessHandler;
import com.eltetec.app.widget.view.connectview.handlers.DisConnectHandler;
import com.eltetec.app.widget.view.connectview.handlers.MaintainModeHandler;
import com.eltetec.app.widget.view.connectview.handlers.NetworkInvalidHandler;
import com.eltetec.app.widget.view.connectview.handlers.OldClientVersionHandler;
import com.eltetec.app.widget.view.connectview.handlers.ReLoginHandler;
import com.eltetec.app.widget.view.connectview.handlers.SessionConflictHandler;

import java.util.ArrayList;
import java.util.List;

public class RecentConnectHandlers implements GXConnectionListener {
    private Context context;

    public RecentConnectHandlers(Context context) {
        this.context = context;
        // Registers in the constructor, so each instance created adds one more listener.
        GXClient.getInstance().getConnectionManager().addConnectionListener(this);
    }

    private List<RecentChatConnectViewHandle> handles = new ArrayList<RecentChatConnectViewHandle>();

    {
        handles.add(new SessionConflictHandler());
        handles.add(new MaintainModeHandler());
        handles.add(new OldClientVersionHandler());
        handles.add(new ReLoginHandler());
        handles.add(new DisConnectHandler());
        handles.add(new ConnectSuccessHandler());
        handles.add(new NetworkInvalidHandler());
    }

    /**
     * If no handler accepts the exception, the view keeps whatever state it last had.
     */
    public void updateView(final Activity activity, final View view, final ImException e) {
        activity.runOnUiThread(() -> {
            for (RecentChatConnectViewHandle connectHandle : handles) {
                if (connectHandle.accept(activity, e)) {
                    connectHandle.updateView(activity, view);
                    return;
                }
            }

        });
    }

    @Override
    public void onConnected() {
        RecentChatConnectSharedPreferencesUtil connectSP = new RecentChatConnectSharedPreferencesUtil(context);
        // A null state clears every stored failure flag.
        connectSP.updateConnectState(null);
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onClosed(ImException reason) {
        RecentChatConnectSharedPreferencesUtil connectSP = new RecentChatConnectSharedPreferencesUtil(context);
        // A null close reason is replaced by a plain ImException, so the close still counts as a
        // disconnect instead of clearing the flags.
        connectSP.updateConnectState(reason == null ? new ImException() : reason);
    }

    @Override
    public void onReconnectFailed(ImException reason) {
        RecentChatConnectSharedPreferencesUtil connectSP = new RecentChatConnectSharedPreferencesUtil(context);
        // The reason is passed as is, so a null here goes to initConnectState and clears all
        // flags.
        connectSP.updateConnectState(reason);
    }
}
