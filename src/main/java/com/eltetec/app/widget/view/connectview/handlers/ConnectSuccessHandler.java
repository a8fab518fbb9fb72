/*
 * Hides the status view once the connection succeeds, which reaches this handler as a null
 * exception.
 */
package com.eltetec.app.widget.view.connectview.handlers;

import android.app.Activity;
import android.view.View;

import com.eltetec.android.exception.ImException;
import com.eltetec.app.widget.view.connectview.RecentChatConnectViewHandle;

public class ConnectSuccessHandler implements RecentChatConnectViewHandle {
    @Override
    public boolean accept(Activity context, ImException e) {
        return e == null;
    }

    @Override
    public void updateView(Activity context, View view) {
        view.setVisibility(View.GONE);
    }
}
