/*
 * Runs the settings screen for the signed-in user. initData creates the stored-settings helper and
 * then calls initView, which fills the contact-visibility and background-display checkboxes,
 * starts a worker thread that measures the cache folder, and shows the app version. Taps on the
 * bound views all go to onViewClicked. From there the screen opens the voice and plugin screens,
 * saves the background flag both to stored settings and to a static client option, changes contact
 * visibility on the server, asks for confirmation before deleting the cache folder, or logs out.
 */
package com.eltetec.app.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.EltetecOptions;
import com.eltetec.app.R;
import com.eltetec.app.login.devset.ServerPort;
import com.eltetec.app.login.devset.ServerPortSPUtil;
import com.eltetec.app.me.voiceset.VoiceListActivity;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.sys.DataCleanManager;
import com.eltetec.app.utils.sys.FileSizeUtil;
import com.eltetec.app.widget.dialog.PopDialog;

import java.io.File;
import java.math.BigDecimal;

public class SystemSetActivity extends BaseActivity {

    @BindView(R.id.tv_clear_cache)
    TextView clearCache;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.voice_set)
    TextView voiceSet;
    /**
     * Created in initData before initView reads it; the getServerPort/update pair is how the
     * background flag is read and saved.
     */
    private ServerPortSPUtil serverPortSPUtil;

    /**
     * Launch helper that needs no extras; any Context can start the screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SystemSetActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must come before initView, which reads the stored ServerPort through this helper.
        serverPortSPUtil = new ServerPortSPUtil(this);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.aciticty_sett_function;
    }

    private void initView() {
        tvTitle.setText(getResources().getString(R.string.setting));
        GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
        // With no user info, the method returns before the checkboxes, cache size and version are
        // filled, so those views keep their layout defaults.
        if (userInfo == null) {
            return;
        }
        // 联系人

        setContactVisibility(userInfo.isOpenInfo());
        CheckBox boxCheckBox = (CheckBox) findViewById(R.id.box_background_visibili);
        // Shows the saved flag; the click handler later reads the checkbox's new checked state and
        // saves it.
        boxCheckBox.setChecked(serverPortSPUtil.getServerPort().isShowInBackground());
        // 清除缓存
        showClearCacheView();
        // 获取当前版本号
        try {
            // Looks up this app's own package with flags 0; the label is set first and versionName
            // is appended after it.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            tvAppVersion.setText("版本号：");
            tvAppVersion.append(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showClearCacheView() {
        // The size is measured off the main thread because it walks the whole cache folder. The
        // label is updated through runOnUiThread because views may only be changed on the UI
        // thread.
        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                fileSize = getFileSize();
                runOnUiThread(() -> clearCache.setText("清除缓存（" + fileSize + ")"));
            }
        };
        thread.start();
    }

    /**
     * Written by the worker thread and read inside the runnable that the same thread posts, after
     * the write.
     */
    String fileSize;

    /**
     * Measures the cache folder under external storage in megabytes and rounds it half-up to two
     * decimals. For example, 3.456 becomes 3.46 and is returned as "3.46M".
     */
    final String getFileSize() {
        String path = Environment.getExternalStorageDirectory() + File.separator + EltetecOptions.APP_CACHE_DIR;
        double filesSize = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB);
        BigDecimal bigDecimal = new BigDecimal(filesSize);
        double pointTwoValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return pointTwoValue + "M";
    }


    /**
     * Deletes the same folder that getFileSize measures. The label is then set straight to zero
     * instead of being measured again.
     */
    private void clearCache() {
        String path = Environment.getExternalStorageDirectory() + File.separator + EltetecOptions.APP_CACHE_DIR;
        DataCleanManager.deleteFolderFile(path);
        ToastUtil.showToast(this, "清除成功");
        clearCache.setText("清除缓存（0.0M)");
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * 设置联系人可见性
     */

    private void setContactVisibility(boolean visibility) {
        ((TextView) findViewById(R.id.setting_switch_contact_visibili)).setText(getResources().getString(R.string.contact_visibili_open));
        ((CheckBox) findViewById(R.id.box_contact_visibili)).setChecked(visibility);
    }

    /**
     * ButterKnife sends clicks on these six ids here, and each case handles its own view.
     */
    @OnClick({R.id.box_contact_visibili, R.id.tv_logout, R.id.tv_clear_cache, R.id.tv_plugins, R.id.voice_set, R.id.box_background_visibili})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.voice_set:
                startActivity(new Intent(SystemSetActivity.this, VoiceListActivity.class));
                break;
            case R.id.box_background_visibili:
                //设置App后台显示
                ServerPort serverPort = serverPortSPUtil.getServerPort();
                serverPort.setShowInBackground(((CheckBox) view).isChecked());
                serverPortSPUtil.update(serverPort);
                GXOptions.SHOW_IN_BACKGROUND = serverPort.isShowInBackground();
                break;
            case R.id.box_contact_visibili:
                final GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
                if (userInfo == null) {
                    return;
                }

                // Asks the server for the opposite of the current isOpenInfo value. On success,
                // the checkbox is set from the captured userInfo as read at callback time. On
                // error, only a long toast with the message is shown.
                GXClient.getInstance().getUserInfoManager().setMyInfoVisibilityToAll(!userInfo.isOpenInfo(), new InvokeCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        setContactVisibility(!userInfo.isOpenInfo());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getvDelegate().toastLong("修改失败" + throwable.getMessage());
                    }
                });
                break;
            case R.id.tv_clear_cache:
                final SystemSetActivity activity = this;
                // clearCache runs only from the dialog's confirm action; closing the dialog any
                // other way deletes nothing.
                PopDialog dialogView = new PopDialog(this, "清除缓存将会删除所有的图片（删除的图片都可以重新下载），是否清除？", v -> activity.clearCache());
                dialogView.showD();

                break;
            case R.id.tv_plugins:
                startActivity(new Intent(context, MyPluginActivity.class));
                break;
            case R.id.tv_logout:
                logout();// 注销
                break;

        }

    }

    /**
     * Stops tracing with a null callback before the logout request. Success returns RESULT_OK to
     * the caller and closes the screen. Failure closes the progress dialog and shows the error
     * while the screen stays open.
     */
    private void logout() {

        showAlertDialog(getString(R.string.logout_loading));
        GXClient.getInstance().getTraceManager().stopTrace(null);
        GXClient.getInstance().logout(new InvokeCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
                getvDelegate().toastLong(throwable.getMessage());
            }
        });
    }

}
