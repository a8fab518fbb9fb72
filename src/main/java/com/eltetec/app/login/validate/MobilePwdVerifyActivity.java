/*
 * Runs a first-login verification screen: it reads a user id and mobile number from the launching
 * intent, requests an SMS code at once, and lets the user enter that code plus a new password
 * twice. A 60-second countdown, driven by the shared handler and holdTime, gates repeat code
 * requests. An SMS receiver can fill in the code and end the countdown early. Submitting checks
 * the fields, calls configForMobile, and on success returns RESULT_OK with the password under
 * "pwd" in the result intent.
 */
package com.eltetec.app.login.validate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.net.ApiSubscriber;
import cn.droidlover.xdroidmvp.net.NetError;
import cn.droidlover.xdroidmvp.net.XApi;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.login.present.PLoginPager;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.net.Api;
import com.eltetec.app.widget.dialog.PopDialog;
import com.eltetec.app.widget.model.LoginModel;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 未输入过设置密码的用户进行首次密码设置
 */
public class MobilePwdVerifyActivity extends BaseActivity {

    private Button btnGetCode;
    private EditText editCode;
    private EditText inputPwd1;
    private EditText inputPwd2;
    private String imNumber;
    private String mobilePhone;
    /**
     * Length of the resend countdown in one-second ticks. holdTime equals this value only while no
     * countdown is running, which is the guard every code request checks.
     */
    private final int TIME = 60;
    private Handler handler = new Handler();
    private int holdTime = TIME;
    /**
     * Written on the background thread started by requestVerificationCode, from sendRandomCode's
     * return value. It keeps its earlier value if that call throws.
     */
    private String codeId;  // 返回的 验证码标识

    /**
     * Launches this screen for a result. onCreate finishes at once unless both userId and mobile
     * are non-empty, and the caller gets RESULT_OK only after a successful submit.
     */
    public static void start(Activity context, String userId, String mobile, int requestCode) {
        Intent intent = new Intent(context, MobilePwdVerifyActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("USER_MOBILE", mobile);
        context.startActivityForResult(intent, requestCode);
    }

    private SMSRegisterBroadcast mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_pwd);
        // Both extras must be present and non-empty. initView runs before the receiver and the
        // first code request because both use editCode and btnGetCode.
        if (getIntent().hasExtra("USER_ID") && !TextUtils.isEmpty(getIntent().getStringExtra("USER_ID"))
                && getIntent().hasExtra("USER_MOBILE") && !TextUtils.isEmpty(getIntent().getStringExtra("USER_MOBILE"))) {
            imNumber = getIntent().getStringExtra("USER_ID");
            mobilePhone = getIntent().getStringExtra("USER_MOBILE");
            initView();
            //注册短信广播
            registerSMSReceiver();
            //获取验证码
            requestVerificationCode();
        } else {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            finish();
        }

    }

    /**
     * 注册广播，自动获取验证码
     */
    private void registerSMSReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(1000);
            // The callback fills the code only when the message contains the sys_cus_svc text and
            // getDynamicPassword finds a four-character run. It then cancels the countdown and
            // re-enables the button so a new code can be requested straight away.
            mReceiver = new SMSRegisterBroadcast(this, new SMSRegisterBroadcast.AfterReceive() {
                @Override
                public void autoFill(String smsText) {
                    String exsysSign = getResources().getString(R.string.sys_cus_svc);
                    String dynamicPassword = getDynamicPassword(smsText);
                    if (!TextUtils.isEmpty(dynamicPassword)) {
                        if (smsText.indexOf(exsysSign) != -1) {
                            editCode.setText(dynamicPassword);
                            handler.removeCallbacks(runnable);
                            btnGetCode.setClickable(true);
                            btnGetCode.setText("获取验证码");
                            handler.removeCallbacks(runnable);
                            // Must equal TIME. Once the runnable is removed, nothing else restores
                            // holdTime, so requestVerificationCode's guard would never pass again.
                            holdTime = TIME;
                        }
                    }
                }
            });
            registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 匹配短信中间的4位数字（验证码）
     */
    public static String getDynamicPassword(String str) {
        // Scans runs of digits and dots and keeps the last run that is exactly four characters
        // long. For "Code 1234, valid 5 min" the runs are 1234 and 5, so 1234 is returned; a run
        // such as 12.5 would also qualify. Returns an empty string when nothing matches.
        Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");//匹配不规律数字
        Matcher m = continuousNumberPattern.matcher(str);
        String dynamicPassword = "";
        while (m.find()) {
            if (m.group().length() == 4) {
                dynamicPassword = m.group();
            }
        }
        return dynamicPassword;
    }

    private void unRegisterSMSReceiver() {
        try {
            // Does nothing when registerSMSReceiver failed before the receiver was created; any
            // error from these framework calls is printed and swallowed.
            if (mReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                filter.setPriority(1000);
                registerReceiver(mReceiver, filter);
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes any pending countdown tick so none runs after the activity is destroyed.
            handler.removeCallbacks(runnable);
            //注销广播
            unRegisterSMSReceiver();

            if (mReceiver != null) {
                mReceiver.unregistObserver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so leaving goes through the confirmation dialog. Its
        // confirm button finishes without setResult, so the caller gets RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //监控/拦截/屏蔽返回键
            initDialogView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建dialog
     */
    public void initDialogView() {
        PopDialog dialogView = new PopDialog(MobilePwdVerifyActivity.this, "是否放弃账户验证?",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobilePwdVerifyActivity.this.finish();
                    }
                });

        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setCancelable(false);
        dialogView.showD();

    }

    private void initView() {
        initTopView("首次登录验证", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交数据
                if (check()) {
                    doInvoke();
                }
            }
        });
        TextView textNumber = (TextView) findViewById(R.id.activity_first_verify_code_number);
        textNumber.setText(mobilePhone);
        editCode = (EditText) findViewById(R.id.activity_first_verify_code_inputcode);
        btnGetCode = (Button) findViewById(R.id.activity_first_verify_code_getcode);
        btnGetCode.setClickable(true);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });
        inputPwd1 = (EditText) findViewById(R.id.activity_first_verify_pwd_1);
        inputPwd2 = (EditText) findViewById(R.id.activity_first_verify_pwd_2);

    }

    /**
     * 密码化注册
     */
    private void doInvoke() {
        // Sends imNumber, the code text and both password fields. A failed request shows the
        // NetError message, and a response whose isSuccess is false shows its error message while
        // the screen stays open.
        Api.init();
        Api.getLoginService().configForMobile(this.imNumber, this.editCode.getText().toString(), this.inputPwd1.getText().toString(), this.inputPwd2.getText().toString())
                .compose(XApi.<LoginModel>getApiTransformer())
                .compose(XApi.<LoginModel>getScheduler())
                .subscribe(new ApiSubscriber<LoginModel>() {
                    @Override
                    protected void onFail(NetError error) {
                        getvDelegate().toastLong(error.getMessage());
                    }

                    @Override
                    public void onNext(LoginModel loginResult) {
                        if (loginResult.isSuccess()) {
                            getvDelegate().toastLong("验证成功");
                            // The result reuses the launching intent, so USER_ID and USER_MOBILE
                            // go back together with the new "pwd" extra.
                            Intent intents = getIntent();
                            intents.putExtra("pwd", inputPwd1.getText().toString());
                            setResult(RESULT_OK, intents);
                            finish();
                        } else {
                            getvDelegate().toastLong(loginResult.getErrorMsg());
                        }
                    }
                });
    }


    /**
     * 请求验证码并开始倒计时
     */
    private void requestVerificationCode() {
        try {
            // Only acts when no countdown is running. The button is disabled and the first tick is
            // scheduled before the network call, so the countdown runs whether or not sending
            // succeeds.
            if (holdTime == TIME) {
                btnGetCode.setClickable(false);
                handler.postDelayed(runnable, 1000);

                // sendRandomCode runs on a daemon thread so the UI thread does not wait on the
                // network; only IOException is caught there.
                Thread getCode = new Thread() {
                    public void run() {
                        try {
                            codeId = PLoginPager.sendRandomCode(mobilePhone);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                getCode.setDaemon(true);
                getCode.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tick reposts itself one second later and decrements holdTime, so the first tick shows
     * (59) and the sixtieth shows (0). The next tick sees 0, re-enables the button and restores
     * holdTime to TIME, which lets requestVerificationCode pass its guard again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (holdTime == 0) {
                    btnGetCode.setClickable(true);
                    btnGetCode.setText("获取验证码");
                    handler.removeCallbacks(runnable);
                    holdTime = TIME;
                } else {

                    handler.postDelayed(this, 1000);
                    holdTime--;
                    btnGetCode.setText("(" + holdTime + ")秒后重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 检查
     */
    private boolean check() {
        // Tests run in this order: code, then both passwords, then equality, so only the first
        // problem is toasted. All of them use trimmed text, so whitespace-only input counts as
        // empty.
        if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.code_not_null));
            return false;
        }

        if (TextUtils.isEmpty(inputPwd1.getText().toString().trim())
                || TextUtils.isEmpty(inputPwd2.getText().toString().trim())) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.pwd_not_null));
            return false;
        }

        if (!inputPwd1.getText().toString().trim().equals(inputPwd2.getText().toString().trim())) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.diff_pwd));
            return false;
        }

        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        // The layout is set with setContentView in onCreate rather than through this value.
        return 0;
    }

    @Override
    public Object newP() {
        return null;
    }


}
