/*
 * Drives the login screen: it collects an account and password, asks the PLoginPager presenter to
 * check them, and acts on the result. On a fully valid result it points the connection service at
 * the returned host and port and logs GXClient in with the returned ids and token, showing a
 * progress dialog until the callback arrives. When the mobile number or password still needs
 * setting up, it launches one of three verification screens with a request code. onActivityResult
 * retries the login when that screen returns RESULT_OK. Network failures arrive through showError,
 * which toasts the error message or a generic failure text.
 */
package com.eltetec.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.net.NetError;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.LoginCallback;
import com.eltetec.android.statusbar.StatusBarUtils;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.BuildConfig;
import com.eltetec.app.R;
import com.eltetec.app.login.devset.SettingSerPortActivity;
import com.eltetec.app.login.present.PLoginPager;
import com.eltetec.app.login.validate.EnterNameActivity;
import com.eltetec.app.login.validate.FirstLoginPwdResetActivity;
import com.eltetec.app.login.validate.FirstLoginVerifyMobileActivity;
import com.eltetec.app.login.validate.MobilePwdVerifyActivity;
import com.eltetec.app.utils.net.Api;
import com.eltetec.app.widget.ClearableEditTextWithIcon;
import com.eltetec.app.widget.StateView;
import com.eltetec.app.widget.dialog.ImSimpleDialog;
import com.eltetec.app.widget.model.LoginModel;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity<PLoginPager> {

    /**
     * Intent extra key for a mobile number given to this screen; the value is forwarded to the
     * verification screens.
     */
    public static final String USER_MOBILE = "USER_MOBILE";
    public static final String USER_ID = "USER_ID";
    /**
     * Request codes that tell onActivityResult which verification flow has finished.
     */
    public static final int CODE_FOR_RESET_PWD = 8001;
    public static final int CODE_FOR_VERIFY_MOBILE = 8002;
    public static final int CODE_FOR_ALL = 8003;
    @BindView(R.id.edit_login_account)
    ClearableEditTextWithIcon editLoginAccount;
    @BindView(R.id.edit_login_password)
    ClearableEditTextWithIcon editLoginPassword;
    @BindView(R.id.login_tip)
    TextView loginTip;
    @BindView(R.id.more)
    TextView more;
    @BindView(R.id.login_layout)
    LinearLayout loginLayout;
    @BindView(R.id.login_progress)
    ProgressBar loginProgress;
    @BindView(R.id.login_form)
    ScrollView loginForm;
    /**
     * Created lazily in setView and not attached to any layout here.
     */
    StateView errorView;
    private String mobile;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setView();
        // Without the extra the mobile is an empty string rather than null, so the verification
        // screens always receive a value.
        if (getIntent().hasExtra(USER_MOBILE)) {
            mobile = getIntent().getStringExtra(USER_MOBILE);
        } else {
            mobile = "";
        }
        Api.init();
    }

    private void setView() {
        StatusBarUtils.translucentStatusBar(this, false);
        if (errorView == null) {
            errorView = new StateView(context);
        }
        editLoginAccount.setIconResource(R.drawable.login_input_name);
        editLoginPassword.setIconResource(R.drawable.login_input_pwd);
        String loginId = GXClient.getInstance().getUserInfoManager().getLastLoginId();
        // In debug builds an empty last login id is replaced by a resource account, and the
        // password field is filled in below, so the form can be submitted straight away.
        if (BuildConfig.DEBUG && TextUtils.isEmpty(loginId))
            loginId = getResources().getString(R.string.debug_account);
        editLoginAccount.setText(loginId);
        // Puts the cursor after the last character of the filled-in account.
        editLoginAccount.setSelection(loginId.length());
        if (BuildConfig.DEBUG) {
            String pwd = getResources().getString(R.string.debug_pwd);
            editLoginPassword.setText(pwd);
            editLoginPassword.setSelection(pwd.length());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public PLoginPager newP() {
        return new PLoginPager();
    }

    @OnClick({R.id.login_tip, R.id.more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_tip:

                // The keyboard is hidden first so it does not cover the toast or dialog that
                // follows.
                final InputMethodManager imm = (InputMethodManager) this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editLoginPassword.getWindowToken(), 0);
                }

                final String userId = editLoginAccount.getText().toString();
                final String password = editLoginPassword.getText().toString();

                // An empty account stops here, but an empty password is still sent to the
                // presenter.
                if (TextUtils.isEmpty(userId)) {
                    getvDelegate().toastLong(getString(R.string.login_hint_account));
                    return;
                }

                // This exact account string opens SettingSerPortActivity instead of logging in,
                // and no login request is made.
                if (userId.equals("33333333333")) {
                    SettingSerPortActivity.start(this);
                    return;
                }
                // The dialog stays up until loginRegSuccess or showError dismisses it.
                showAlertDialog(getString(R.string.login_validate));
                getP().login(userId, password);
                break;
            case R.id.more:
                moreDialog();
                break;
        }
    }

    public void moreDialog() {
        List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
        // Each menu item starts its screen with a plain intent and expects no result back.
        items.add(new ImSimpleDialog.Item(getResources().getString(R.string.reset_pwd), v -> {
            startActivity(new Intent(this, EnterNameActivity.class));
        }));
        items.add(new ImSimpleDialog.Item(getResources().getString(R.string.contact_us), v -> {
            startActivity(new Intent(this, ContactUsActivity.class));
        }));

        new ImSimpleDialog(this).createItems(items).showD();
    }

    public void loginRegSuccess(LoginModel result) {
        dismissDialog();
        // Both flags true means the account is ready. The other branches test both false first and
        // then each flag alone, so exactly one branch runs for any combination.
        if (result.getLoginResult().isValidMobile() && result.getLoginResult().isValidPassword()) {//登陆成功
            // The port arrives as text; a value that is not a whole number makes parseInt throw a
            // NumberFormatException here.
            int port = Integer.parseInt(result.getLoginResult().getPort());

            // The connection config is set before GXClient.login so that the login goes to the
            // returned host and port.
            GXClient.getInstance().getGxService().getConnectionService().setConfig(result.getLoginResult().getHost(), port);

            showAlertDialog(getString(R.string.login_loading));
            GXClient.getInstance().login(result.getLoginResult().getOrgUserId(), result.getLoginResult().getTokenId(), result.getLoginResult().getOrgId(),
                    new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            dismissDialog();
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            dismissDialog();
                            // An empty error message falls back to a fixed login-failure text.
                            getvDelegate().toastLong(TextUtils.isEmpty(msg) ? "登陆异常" : msg);
                        }
                    });

        } else if (!result.getLoginResult().isValidMobile() && !result.getLoginResult().isValidPassword()) {//手机未验证且密码未设
            // Both checks failed, so one screen handles mobile verification and the password
            // together, under CODE_FOR_ALL.
            MobilePwdVerifyActivity.start(this, result.getLoginResult().getOrgUserId(),
                    mobile, CODE_FOR_ALL);
        } else if (!result.getLoginResult().isValidMobile()) {//手机未验证
            FirstLoginVerifyMobileActivity.start(this, result.getLoginResult().getOrgUserId(),
                    mobile, CODE_FOR_VERIFY_MOBILE);
        } else if (!result.getLoginResult().isValidPassword()) {//密码未设
            // Only the password needs setting, so no mobile number is passed.
            FirstLoginPwdResetActivity.start(this, result.getLoginResult().getOrgUserId(), CODE_FOR_RESET_PWD);
        }
    }

    public void showError(NetError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A null error or an empty message falls back to a generic failure toast.
        if (error == null || TextUtils.isEmpty(error.getMessage())) {
            getvDelegate().toastLong(getString(R.string.toast_hand_fail));
        } else {
            getvDelegate().toastLong(error.getMessage());
        }

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled verification screen leaves the form untouched and triggers no new login.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_FOR_RESET_PWD://设置成功使用新密码登录即可
                // The new password is written into the field before it is used, so a later manual
                // retry also sends it.
                if (data.hasExtra("pwd")) {
                    String pwd = data.getStringExtra("pwd");
                    editLoginPassword.setText(pwd);
                    getP().login(editLoginAccount.getText().toString(), pwd);
                }
                break;
            case CODE_FOR_VERIFY_MOBILE://登录一次
                // The mobile is now verified, so the credentials still in the form are sent again
                // unchanged.
                getP().login(editLoginAccount.getText().toString(), editLoginPassword.getText().toString());
                break;
            case CODE_FOR_ALL://修改手机或密码 密码用新密码登录
                // As with CODE_FOR_RESET_PWD, a result without a pwd extra causes no retry.
                if (data.hasExtra("pwd")) {
                    String pwd = data.getStringExtra("pwd");
                    editLoginPassword.setText(pwd);
                    getP().login(editLoginAccount.getText().toString(), pwd);
                }
                break;
        }
    }
}
