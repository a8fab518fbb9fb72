package com.eltetec.app.widget.view.connectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.UserLogoutOnAnotherDeviceException;
import com.eltetec.app.R;
import com.eltetec.app.utils.LoginUtil;
import com.eltetec.app.widget.view.connectview.RecentChatConnectViewHandle;

/**
 * Shows a message saying the account was signed in on another device, with a button that hides the
 * banner and logs the user out.
 */
public class SessionConflictHandler implements RecentChatConnectViewHandle {
    private Activity activity;
    private View view;

    @Override
    public boolean accept(Activity context, ImException e) {
        // instanceof is false for null, so this never matches the connected case.
        return e instanceof UserLogoutOnAnotherDeviceException;
    }

    @Override
    public void updateView(Activity activity, View view) {
        // Stored in fields, but the click listener below uses the method parameters directly.
        this.activity = activity;
        this.view = view;

        view.setVisibility(View.VISIBLE);
        Button button = view.findViewById(R.id.recent_top_notif_loginbtn);
        button.setVisibility(View.VISIBLE);
        button.setText("重新登录");
        ((TextView) view.findViewById(R.id.recent_top_notif_txt)).setText("您的账号在另外一个设备登录，是否重新登录！");
        button.setOnClickListener(v -> {
            // Hides the banner before the logout call, so it is already gone while logout
            // proceeds.
            view.setVisibility(View.GONE);
            LoginUtil.logoutStopService(activity);
        });
    }
}
