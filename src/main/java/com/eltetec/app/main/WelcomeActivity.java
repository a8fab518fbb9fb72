/*
 * Splash entry point: it closes duplicate launcher starts and requests a fixed set of runtime
 * permissions. Once every permission has been answered, it routes either to the main screen or to
 * login. The main screen is chosen when stored user info exists and no reLogin extra is set. Login
 * opens as an H5 page or a native activity depending on GXOptions.H5_LOGIN_MODE, with this
 * activity registered as a connection listener. A later successful connection opens the main
 * screen and removes this task.
 */
package com.eltetec.app.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import cn.droidlover.xdroidmvp.log.XLog;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.listener.GXConnectionListener;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.BuildConfig;
import com.eltetec.app.R;
import com.eltetec.app.login.LoginActivity;
import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

public class WelcomeActivity extends BaseActivity implements GXConnectionListener {

    private static final String TAG = "WelcomeActivity";
    /**
     * Reset in initData and incremented once per permission answer; routing starts when it reaches
     * the array length.
     */
    private int answeredPermissionCount;
    /**
     * Prevents the H5 login page from being opened a second time by this activity.
     */
    private boolean h5LoginInit;

    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // WebView remote debugging is enabled only in debug builds.
        if (BuildConfig.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        // A launcher MAIN start while this activity is not the task root means another activity is
        // already below it in this task, so this copy finishes without doing anything.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        LoggerUtil.i("WelcomeActivity initData");

        answeredPermissionCount = 0;

        final WelcomeActivity activity = this;

        // requestEach emits once per permission, so `answeredPermissionCount` reaches the array length exactly
        // once. That happens after the last answer, whether it was granted or denied.
        getRxPermissions().requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        answeredPermissionCount++;
                        if (answeredPermissionCount >= BASIC_PERMISSIONS.length) {
                            boolean reLogin = getIntent().getBooleanExtra("reLogin", false);

                            // The delay is 1000 ms when reLogin is set and 0 otherwise. Even at 0
                            // the routing is posted, so it runs after this callback returns.
                            new Handler().postDelayed(() -> {
                                GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
                                // reLogin forces login even when user info is stored.
                                if (reLogin || userInfo == null) {
                                    toLogin();
                                } else {
                                    GxMainActivity.start(activity);
                                    finishAndRemoveTask();
                                }
                            }, reLogin ? 1000L : 0L);
                        }

                        // This check runs after the routing code above, so the final answer's log
                        // and toast follow the posted routing. Both kinds of denial show the same
                        // toast.
                        if (permission.granted) {
                            // 用户已经同意该权限
                            XLog.d(TAG, permission.name + " is granted.");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            XLog.d(TAG, permission.name + " is denied. More info should be provided.");
                            getvDelegate().toastLong("权限被禁止，部分功能可能无法使用");

                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            XLog.d(TAG, permission.name + " is denied.");
                            getvDelegate().toastLong("权限被禁止，部分功能可能无法使用");

                        }
                    }
                });
    }


    private void toLogin() {
        // Registered before login opens so that onConnected can move on once login connects.
        GXClient.getInstance().addConnectionListener(this);
        if (GXOptions.H5_LOGIN_MODE) {
            h5Login();
        } else {
            LoginActivity.start(this);
        }
    }

    private void h5Login() {
        if (h5LoginInit) {
            return;
        }
        h5LoginInit = true;
        GXH5PageParams params = new GXH5PageParams();
        params.setPluginId("login");
        params.setHiddenTitle(true);
        params.setUrl("functions/login.html");
        GXClient.openH5Activity(context, params);
    }


    /**
     * Coming back to this activity after it has stopped, for example from the login page, closes
     * it instead of showing the splash again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removed in onConnected. This call covers the paths that never connect.
        GXClient.getInstance().removeConnectionListener(this);
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {
        // The dialog is dismissed and the listener removed before the main screen starts with the
        // true flag and this task is removed.
        dismissDialog();
        GXClient.getInstance().removeConnectionListener(this);
        // 重新登录
        GxMainActivity.start(this, true);
        finishAndRemoveTask();
    }

    @Override
    public void onClosed(ImException e) {
        // Closed and reconnect-failed events only dismiss the dialog, so the user stays on the
        // current page.
        dismissDialog();
    }

    @Override
    public void onReconnectFailed(ImException e) {
        dismissDialog();
    }
}
