package com.eltetec.app.widget.view.connectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.OldClientVersionException;
import com.eltetec.app.R;
import com.eltetec.app.utils.version.ForegroundVersionCheck;
import com.eltetec.app.widget.view.connectview.RecentChatConnectViewHandle;

/**
 * Shows an outdated-client message with an upgrade button that starts a foreground version check.
 */
public class OldClientVersionHandler implements RecentChatConnectViewHandle {
    @Override
    public boolean accept(Activity context, ImException e) {
        return e != null && e instanceof OldClientVersionException;
    }

    @Override
    public void updateView(Activity activity, View view) {
        view.setVisibility(View.VISIBLE);
        // The text comes from the old_version string resource, while the button label is set
        // inline.
        Button button = view.findViewById(R.id.recent_top_notif_loginbtn);
        button.setVisibility(View.VISIBLE);
        button.setText("现在升级");
        ((TextView) view.findViewById(R.id.recent_top_notif_txt)).setText(activity.getString(R.string.old_version));
        // The listener is set again on every updateView call and captures this call's activity and
        // button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button first stops another click from starting a second check while
                // this one runs.
                button.setVisibility(View.GONE);
                new ForegroundVersionCheck(activity).check();
            }
        });
    }
}
