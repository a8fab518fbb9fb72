package com.eltetec.app.widget.view.connectview.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.InvalidUserPasswordException;
import com.eltetec.android.exception.MaintainModeException;
import com.eltetec.android.exception.NetworkInvaildException;
import com.eltetec.android.exception.OldClientVersionException;
import com.eltetec.android.exception.OrgNotActivateException;
import com.eltetec.android.exception.UserLockedException;
import com.eltetec.android.exception.UserLogoutOnAnotherDeviceException;
import com.eltetec.android.invoke.LoginCallback;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.view.connectview.RecentChatConnectViewHandle;

/**
 * Shows a "not connected" message with a reconnect button, and logs in again with the stored
 * user's credentials when the button is pressed. updateView keeps the activity and view in fields
 * for the login callback to use later.
 */
public class DisConnectHandler implements RecentChatConnectViewHandle {
    private Activity activity;
    private View view;
    private ProgressDialog progressDialog;

    @Override
    public boolean accept(Activity context, ImException e) {
        // Accepts any non-null exception not listed here. SessionExpiredException is not excluded,
        // but ReLoginHandler comes earlier in the handler list and takes it first.
        return e != null
                && !(e instanceof MaintainModeException)
                && !(e instanceof OldClientVersionException)
                && !(e instanceof UserLogoutOnAnotherDeviceException)
                && !(e instanceof InvalidUserPasswordException)
                && !(e instanceof UserLockedException)
                && !(e instanceof NetworkInvaildException)
                && !(e instanceof OrgNotActivateException);
    }

    @Override
    public void updateView(Activity context, View view) {
        // Kept for reconnect and its callbacks, which run after this method returns.
        this.activity = context;
        this.view = view;
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.recent_top_notif_txt).setVisibility(View.VISIBLE);
        ((TextView) (view.findViewById(R.id.recent_top_notif_txt))).setText("未连接到服务器！");
        Button button = (Button) (view.findViewById(R.id.recent_top_notif_loginbtn));
        button.setVisibility(View.VISIBLE);
        button.setText("重新连接");
        // Each call replaces the click listener, so a button only ever reconnects once per click.
        button.setOnClickListener(view1 -> reconnect());
    }

    private void reconnect() {
        GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
        // Without stored user info there are no credentials to log in with, so no dialog is shown.
        if (userInfo == null) {
            return;
        }

        // Indeterminate and not cancelable, so the user waits until the login callback dismisses
        // it.
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.login_loading), true, false);
        // Reuses the login id, token and org id from the current user info rather than asking the
        // user again.
        GXClient.getInstance().login(userInfo.getLoginId(), userInfo.getToken(), userInfo.getOrgId(), new LoginCallback() {
            @Override
            public void onSuccess() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtil.show(activity, "登录成功");
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A failed login shows the status view again, so the reconnect button can be
                // pressed once more.
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                ToastUtil.show(activity, msg);
            }
        });
    }
}
