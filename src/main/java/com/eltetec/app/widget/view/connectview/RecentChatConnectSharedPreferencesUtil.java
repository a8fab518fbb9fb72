/*
 * Records how the instant-messaging connection last ended as five boolean flags in the
 * "GX_IM_CONNECT" preference store, and later replays that record onto a status view.
 * updateConnectState turns an ImException into one flag, or clears all five on null.
 * showConnectionState reads the flags in a fixed priority, builds a sample exception of the first
 * kind found, and passes it to the application's RecentConnectHandlers, which chooses the view
 * handler. In this class a failure only sets its own flag, so several flags can be true at once
 * until the next null clears them.
 */
package com.eltetec.app.widget.view.connectview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.droidlover.xdroidmvp.cache.SharedPref;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.InvalidUserPasswordException;
import com.eltetec.android.exception.MaintainModeException;
import com.eltetec.android.exception.OldClientVersionException;
import com.eltetec.android.exception.OrgNotActivateException;
import com.eltetec.android.exception.SessionExpiredException;
import com.eltetec.android.exception.UserLockedException;
import com.eltetec.android.exception.UserLogoutOnAnotherDeviceException;
import com.eltetec.app.GXApplication;

public class RecentChatConnectSharedPreferencesUtil extends SharedPref {
    public static final String CONNECT_STATE_SP = "GX_IM_CONNECT";
    /**
     * The TYPE_ values are the stored preference keys, one boolean per failure kind; changing a
     * value leaves flags already saved under the old key unread.
     */
    public static final String TYPE_DISCONNECT = "a";
    public static final String TYPE_MAINTAIN_MODE = "b";
    public static final String TYPE_OLDCLIENT_VERSION = "c";
    public static final String TYPE_SESSION_CONFLICT = "d";
    public static final String TYPE_NEED_RELOGIN = "e";

    public RecentChatConnectSharedPreferencesUtil(Context context) {
        super(CONNECT_STATE_SP, context);
    }


    /**
     * Resets every flag, so a later showConnectionState finds nothing set and leaves the view
     * untouched.
     */
    private void initConnectState() {
        putBoolean(TYPE_DISCONNECT, false);
        putBoolean(TYPE_MAINTAIN_MODE, false);
        putBoolean(TYPE_OLDCLIENT_VERSION, false);
        putBoolean(TYPE_SESSION_CONFLICT, false);
        putBoolean(TYPE_NEED_RELOGIN, false);
    }


    /**
     * Sets exactly one flag per non-null exception and never clears the others, e.g. a
     * SessionExpiredException sets TYPE_NEED_RELOGIN, while a plain ImException falls through to
     * TYPE_DISCONNECT.
     */
    public void updateConnectState(ImException e) {
        if (e == null) {
            initConnectState();
        } else if (e instanceof UserLogoutOnAnotherDeviceException) {
            putBoolean(TYPE_SESSION_CONFLICT, true);
        } else if (e instanceof MaintainModeException) {
            putBoolean(TYPE_MAINTAIN_MODE, true);
        } else if (e instanceof OldClientVersionException) {
            putBoolean(TYPE_OLDCLIENT_VERSION, true);
        } else if (e instanceof InvalidUserPasswordException
                || e instanceof UserLockedException
                || e instanceof OrgNotActivateException
                || e instanceof SessionExpiredException) {
            putBoolean(TYPE_NEED_RELOGIN, true);
        } else {
            putBoolean(TYPE_DISCONNECT, true);
        }
    }

    /**
     * Priority is maintenance, old client, session conflict, re-login, then disconnect. If both
     * TYPE_DISCONNECT and TYPE_SESSION_CONFLICT are true, only the conflict is shown; with no flag
     * set, nothing happens.
     */
    public void showConnectionState(Activity activity, View view) {
        // The cast needs the activity's Application to be a GXApplication.
        GXApplication eltetecApplication = (GXApplication) activity.getApplication();
        RecentConnectHandlers connectHandleBuilders = eltetecApplication.getConnectHandleBuilders();
        if (getBoolean(TYPE_MAINTAIN_MODE, false)) {
            connectHandleBuilders.updateView(activity, view, new MaintainModeException());
            return;
        }
        if (getBoolean(TYPE_OLDCLIENT_VERSION, false)) {
            connectHandleBuilders.updateView(activity, view, new OldClientVersionException());
            return;
        }
        if (getBoolean(TYPE_SESSION_CONFLICT, false)) {
            connectHandleBuilders.updateView(activity, view, new UserLogoutOnAnotherDeviceException());
            return;
        }
        if (getBoolean(TYPE_NEED_RELOGIN, false)) {
            // Only the category is stored, so every re-login case is replayed as an
            // InvalidUserPasswordException, which ReLoginHandler accepts.
            connectHandleBuilders.updateView(activity, view, new InvalidUserPasswordException());
            return;
        }

        if (getBoolean(TYPE_DISCONNECT, false)) {
            // A bare ImException passes none of the earlier handlers' tests and is taken by
            // DisConnectHandler.
            connectHandleBuilders.updateView(activity, view, new ImException());
            return;
        }
    }

}
