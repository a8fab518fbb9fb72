/*
 * Provides a developer screen for editing the stored server address and flags. The overridden
 * initData(Bundle) runs initView, which wires the confirm button to set, and then initData, which
 * loads the stored ServerPort and fills the form with it. set builds a new ServerPort from the
 * form and saves it through ServerPortSPUtil. It then shows a saving dialog and, two seconds
 * later, finishes the screen and kills the process.
 */
package com.eltetec.app.login.devset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;

public class SettingSerPortActivity extends BaseActivity {

    @BindView(R.id.exsys_topview_backimg)
    ImageView exsysTopviewBackimg;
    @BindView(R.id.exsys_topview_btnOk)
    TextView exsysTopviewBtnOk;
    @BindView(R.id.exsys_topview_title)
    TextView exsysTopviewTitle;
    @BindView(R.id.activity_chat_root)
    LinearLayout activityChatRoot;
    @BindView(R.id.account_host)
    EditText regAddressET;
    @BindView(R.id.server)
    EditText server;
    @BindView(R.id.port)
    EditText port;
    @BindView(R.id.box_ssl)
    CheckBox checkBoxSSL;
    @BindView(R.id.box_h5)
    CheckBox checkBoxH5;
    @BindView(R.id.box_h5_login)
    CheckBox checkBoxH5Login;

    private ServerPort serverPort;

    /**
     * Starts this screen with a plain intent and no extras; the screen reads nothing from the
     * intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingSerPortActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets the title and the confirm-button text, and makes the confirm button call set.
     */
    private void initView() {
        initTopView("设置地址和端", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set();
            }
        });
    }

    /**
     * Keeps the loaded ServerPort in a field so that set can carry over showInBackground, which
     * has no control on this screen.
     */
    private void initData() {
        serverPort = new ServerPortSPUtil(this).getServerPort();
        checkBoxH5.setChecked(serverPort.isDevH5());
        checkBoxSSL.setChecked(serverPort.isEnableSSL());
        regAddressET.setText(serverPort.getRegAddress());
        server.setText(serverPort.getServer());
        port.setText(serverPort.getPort() + "");
        checkBoxH5Login.setChecked(serverPort.isH5LoginMode());
    }

    private void set() {
        String regAddress = regAddressET.getText().toString();
        // showInBackground is copied from the ServerPort loaded in initData, so set must run after
        // initData. If it runs first, the serverPort field is still null and this line throws.
        serverPort = new ServerPort(regAddress, this.checkBoxH5.isChecked(), this.checkBoxSSL.isChecked(), checkBoxH5Login.isChecked(), serverPort.isShowInBackground());
        new ServerPortSPUtil(this).update(serverPort);
        showAlertDialog("正在保存");
        // The handler is tied to the main looper, so the delayed runnable runs on the UI thread,
        // where the toast, dialog and finish calls belong.
        Handler handler = new Handler(Looper.getMainLooper());
        // restart the process so the new settings take effect
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getvDelegate().toastLong("修改成功");
                dismissDialog();
                finish();
                // Killing the process right after finish ends the whole app, not only this screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2000);
    }

    /**
     * initView runs before initData. Both methods use the views held in the annotated fields.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        initData();
    }

    /**
     * This screen uses no presenter, so it returns null.
     */
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setport;
    }
}
