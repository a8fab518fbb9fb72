package com.eltetec.app.widget.view.connectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.NetworkInvaildException;
import com.eltetec.app.R;
import com.eltetec.app.widget.view.connectview.RecentChatConnectViewHandle;

/**
 * Shows a "network unavailable" message when the exception is a NetworkInvaildException.
 */
public class NetworkInvalidHandler implements RecentChatConnectViewHandle {
    @Override
    public boolean accept(Activity context, ImException e) {
        // instanceof is false for null, so the connected case never matches here.
        return e instanceof NetworkInvaildException;
    }

    @Override
    public void updateView(Activity context, View view) {
        view.setVisibility(View.VISIBLE);
        Button button = (Button) view.findViewById(R.id.recent_top_notif_loginbtn);
        // INVISIBLE hides the button but keeps its layout space, unlike GONE in the other
        // handlers.
        button.setVisibility(View.INVISIBLE);
        button.setText("设置");
        ((TextView) view.findViewById(R.id.recent_top_notif_txt)).setText("网络不可用");
    }
}
