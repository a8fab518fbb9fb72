/*
 * Base activity for MVP screens that sets up a shared title bar, a translucent status bar and a
 * blocking progress dialog. onCreate pads the first root view it finds below the status bar, wires
 * the optional back arrow to finish(), and keeps the soft keyboard hidden on entry. Subclasses
 * call initTopView when their layout has the top-view bar, and showAlertDialog and dismissDialog
 * around long operations.
 */
package com.eltetec.app;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.IPresent;
import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.eltetec.android.h5.view.widgets.GXInvokeProgressDialog;
import com.eltetec.android.statusbar.StatusBarUtils;
import com.eltetec.android.utils.LoggerUtil;

public abstract class BaseActivity<P extends IPresent> extends XActivity<P> {
    @Nullable
    @BindView(R.id.iv_back)
    public ImageView ivBack;

    @Nullable
    @BindView(R.id.iv_right)
    public ImageView ivRight;

    @Nullable
    @BindView(R.id.tv_title)
    public  TextView tvTitle;

    @Nullable
    @BindView(R.id.tv_cancel)
    public  TextView tvCancel;

    @Nullable
    @BindView(R.id.tv_set)
    public  TextView tvSet;

    protected GXApplication application;

    /**
     * The waiting dialog of showAlertDialog; null until it is first shown.
     */
    protected GXInvokeProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (GXApplication) getApplication();
        // The chat root is preferred and common_title_bg is the fallback; if neither exists,
        // setStatusBar does nothing.
        View root = findViewById(R.id.activity_chat_root);
        if(root == null){
            root = findViewById(R.id.common_title_bg);
        }
        setStatusBar(root);

        if (ivBack != null) {
            ivBack.setOnClickListener(v -> BaseActivity.this.finish());
        }

        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus,
        // even when a text field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Shows the waiting dialog with the message, replacing one already shown.
     */
    public void showAlertDialog(String msg) {
        dismissDialog();
        progressDialog = new GXInvokeProgressDialog(this, msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismissD();
        }
    }

    public void setToolbarTitle(String s) {
        if (tvTitle != null) {
            // Null or empty text leaves the current title in place.
            if (!TextUtils.isEmpty(s)) {
                tvTitle.setText(s);
            }
        }
    }

    protected void initTopView(String titles) {
        initTopView(titles, null, null);
    }

    protected void initTopView(String title, String menuTxt, View.OnClickListener onClickListener) {
        // Needs the layout to contain the three exsys_topview views; otherwise findViewById
        // returns null and these calls throw.
        findViewById(R.id.exsys_topview_backimg).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.exsys_topview_title)).setText(title);
        TextView menuTextView = findViewById(R.id.exsys_topview_btnOk);
        // The right-hand button shows only when both a label and a listener are given; the
        // one-argument overload always hides it.
        if (!TextUtils.isEmpty(menuTxt) && onClickListener != null) {
            menuTextView.setVisibility(View.VISIBLE);
            menuTextView.setText(menuTxt);
            menuTextView.setOnClickListener(onClickListener);
        } else {
            menuTextView.setVisibility(View.GONE);
        }
    }

    public void setStatusBar(View statusBar) {
        if (statusBar == null) {
            return;
        }
        // Padding is applied only if the switch to a translucent status bar succeeded; otherwise
        // the layout keeps its own top spacing.
        boolean isOK = StatusBarUtils.translucentStatusBar(this, false);
        if (!isOK) {
            LoggerUtil.i("setStatusBar failed");
            return;
        }
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        // Top padding equal to the status bar height keeps the view's content out from under the
        // now transparent bar.
        statusBar.setPadding(0, statusBarHeight, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, content is drawn behind the status bar and its icons turn dark
            // for a light background.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
