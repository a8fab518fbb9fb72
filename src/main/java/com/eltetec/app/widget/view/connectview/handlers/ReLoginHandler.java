package com.eltetec.app.widget.view.connectview.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.InvalidUserPasswordException;
import com.eltetec.android.exception.OrgNotActivateException;
import com.eltetec.android.exception.SessionExpiredException;
import com.eltetec.android.exception.UserLockedException;
import com.eltetec.app.R;
import com.eltetec.app.utils.LoginUtil;
import com.eltetec.app.widget.view.connectview.RecentChatConnectViewHandle;

/**
 * Shows a login-failed message with a button that logs the user out through
 * LoginUtil.logoutStopService.
 */
public class ReLoginHandler implements RecentChatConnectViewHandle {
    @Override
    public boolean accept(Activity context, ImException e) {

        // These four kinds are the ones RecentChatConnectSharedPreferencesUtil stores as
        // TYPE_NEED_RELOGIN, so a replayed InvalidUserPasswordException lands here.
        return e != null && (e instanceof InvalidUserPasswordException
                || e instanceof UserLockedException
                || e instanceof SessionExpiredException
                || e instanceof  OrgNotActivateException);
    }

    @Override
    public void updateView(Activity activity, View view) {
        view.setVisibility(View.VISIBLE);
        Button button = view.findViewById(R.id.recent_top_notif_loginbtn);
        button.setVisibility(View.VISIBLE);
        // Unlike the disconnect case, this button does not retry with stored credentials. It hands
        // off to LoginUtil instead.
        button.setText("重新登录");
        ((TextView) view.findViewById(R.id.recent_top_notif_txt)).setText("登录失败，请重新登录！");
        // Captures this call's activity, so a view reused by another screen logs out through
        // whichever activity updated it last.
        button.setOnClickListener(v -> LoginUtil.logoutStopService(activity));
    }
}
