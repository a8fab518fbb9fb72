package com.eltetec.app.widget.view.connectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.MaintainModeException;
import com.eltetec.app.R;
import com.eltetec.app.widget.view.connectview.RecentChatConnectViewHandle;

/**
 * Shows a maintenance message on the status view and hides the action button, since no action is
 * offered.
 */
public class MaintainModeHandler implements RecentChatConnectViewHandle {
    @Override
    public boolean accept(Activity context, ImException e) {
        // The null check is redundant with instanceof, which is already false for null.
        return e != null && e instanceof MaintainModeException;
    }

    @Override
    public void updateView(Activity context, View view) {
        // Only the message text is set here; the text view's visibility is left as the previous
        // handler set it.
        view.setVisibility(View.VISIBLE);
        ((TextView) (view.findViewById(R.id.recent_top_notif_txt))).setText("系统正在维护中！");
        ((Button) view.findViewById(R.id.recent_top_notif_loginbtn)).setVisibility(View.GONE);
    }
}
