/*
 * Verifies a first-login user's mobile number with an SMS code. On creation it requires a user ID
 * and a mobile extra, registers a receiver that fills the code field from an incoming SMS, and
 * asks for a code at once. Each code request starts a 60-second countdown, driven by runnable on
 * the main-thread handler. holdTime is the shared state that blocks a second request until the
 * countdown resets it. The top-bar button sends the entered code to the login service and returns
 * RESULT_OK on success, while the back key asks for confirmation before leaving.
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

public class FirstLoginVerifyMobileActivity extends BaseActivity{
    /**
     * Countdown length in seconds; holdTime equal to this value means no countdown is running.
     */
    private final int TIME = 60;
    private Handler handler = new Handler();
    private int holdTime = TIME;

    private EditText editCode;
    private Button btnGetCode;

    private String imNumber;
    private String mobilePhone;

    private SMSRegisterBroadcast mReceiver;

    /**
     * Holds what PLoginPager.sendRandomCode returns, written from a background thread.
     */
    private String codeId;

    public static void start(Activity context, String userId, String mobile, int requestCode) {
        Intent intent = new Intent(context, FirstLoginVerifyMobileActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("USER_MOBILE", mobile);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mobile);
        // Both extras must be present and non-empty. The early return keeps the receiver and the
        // code request from starting on a screen that is closing.
        if(!getIntent().hasExtra("USER_ID") || TextUtils.isEmpty(getIntent().getStringExtra("USER_ID"))
        ||  !getIntent().hasExtra("USER_MOBILE") || TextUtils.isEmpty(getIntent().getStringExtra("USER_MOBILE"))){
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            finish();
            return;
        }
        imNumber = getIntent().getStringExtra("USER_ID");
        mobilePhone = getIntent().getStringExtra("USER_MOBILE");
        initView();
        registerSMSReceiver();
        requestVerificationCode();
    }

    private void registerSMSReceiver() {
        try
        {
            IntentFilter filter = new IntentFilter(
                    "android.provider.Telephony.SMS_RECEIVED");
            // Priority 1000 places this receiver high among the ordered receivers of the SMS
            // broadcast.
            filter.setPriority(1000);
            mReceiver = new SMSRegisterBroadcast(this, new SMSRegisterBroadcast.AfterReceive()
            {

                @Override
                public void autoFill(String msg)
                {
                    String exsysSign = getResources().getString(R.string.sys_cus_svc);
                    String smsCode = getDynamicPassword(msg);
                    // A code is filled in only if a 4-character run was found and the message
                    // contains the service signature string, so unrelated texts that contain
                    // numbers are ignored.
                    if(!TextUtils.isEmpty(smsCode) && msg.indexOf(exsysSign) != -1){
                        editCode.setText(smsCode);
                        // Removing the pending tick and re-enabling the button ends the countdown
                        // early once the code has arrived.
                        handler.removeCallbacks(runnable);
                        btnGetCode.setClickable(true);
                        btnGetCode.setText("获取验证码");
                        handler.removeCallbacks(runnable);
                        // Resetting holdTime to TIME stops the countdown and lets requestVerificationCode send
                        // again.
                        holdTime = TIME;
                    }
                }

            });
            FirstLoginVerifyMobileActivity.this.registerReceiver(mReceiver, filter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取短信验证码
     */
    public static String getDynamicPassword(String content) {
        // Finds runs of digits and dots and keeps the last run that is exactly 4 characters long.
        // For "code 1234, valid 10 minutes" the runs are "1234" and "10", giving "1234"; with no
        // such run the result stays empty.
        Pattern continuousNumberPattern=Pattern.compile("[0-9\\.]+");//这个是取\\数字  的正则表达式。
        Matcher m = continuousNumberPattern.matcher(content);
        String dynamicPassword="";
        while (m.find()) {
            if(m.group().length()==4){
                dynamicPassword=m.group();
            }
        }
        return dynamicPassword;
    }

    private void unRegisterSMSReceiver()
    {
        try
        {
            if (mReceiver != null)
            {

                IntentFilter filter = new IntentFilter(
                        "android.provider.Telephony.SMS_RECEIVED");
                filter.setPriority(1000);
                FirstLoginVerifyMobileActivity.this.registerReceiver(mReceiver, filter);
                FirstLoginVerifyMobileActivity.this.unregisterReceiver(mReceiver);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try
        {
            // Stopping the countdown keeps runnable from touching the button after the screen is
            // gone.
            handler.removeCallbacks(runnable);
            unRegisterSMSReceiver();
            mReceiver.unregistObserver();
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here, so it leads to the confirmation dialog instead of closing the
        // screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            initDialogView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 描述：确认是否放弃账户验证
     */
    public void initDialogView() {
        PopDialog dialogView = new PopDialog(this, "是否放弃账户验证?",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        dialogView.setCanceledOnTouchOutside(true);
        // The back key cannot dismiss the dialog, but a touch outside it can.
        dialogView.setCancelable(false);
        dialogView.showD();
    }


    private void initView() {

        initTopView("首次登录验证", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected locally before any network call.
                if(TextUtils.isEmpty(editCode.getText().toString().trim())){
                    ToastUtil.showToast(FirstLoginVerifyMobileActivity.this, getResources().getString(R.string.code_not_null));
                    return;
                }
                doInvoke();
            }
        });

        ((TextView) findViewById(R.id.activity_first_verify_code_number)).setText(mobilePhone);
        editCode = (EditText) findViewById(R.id.activity_first_verify_code_inputcode);
        btnGetCode = (Button) findViewById(R.id.activity_first_verify_code_getcode);
        btnGetCode.setClickable(true);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });

    }

    private void doInvoke() {
        Api.init();
        // Sends the user ID with the code as typed, untrimmed, so the server does the actual
        // check.
        Api.getLoginService()
                .firstConfigForMobile(imNumber, editCode.getText().toString())
                .compose(XApi.<LoginModel>getApiTransformer())
                .compose(XApi.<LoginModel>getScheduler())
                .subscribe(new ApiSubscriber<LoginModel>(){
                    @Override
                    protected void onFail(NetError error) {
                        getvDelegate().toastLong(error.getMessage());
                    }

                    @Override
                    public void onNext(LoginModel loginResult) {
                        if(loginResult.isSuccess()){
                            getvDelegate().toastLong("验证成功");
                            Intent intent = getIntent();
                            // The caller learns of success only through RESULT_OK; the starting
                            // intent is returned unchanged.
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            getvDelegate().toastLong(loginResult.getErrorMsg());
                        }
                    }
                });
    }

    private void requestVerificationCode(){
        try{
            // Any other holdTime means a countdown is running, so further requests are dropped
            // until runnable or autoFill resets it.
            if(holdTime != TIME) return ;
            btnGetCode.setClickable(false);
            handler.postDelayed(runnable, 1000);
            // The send runs on a daemon thread because it does network I/O. An IOException is only
            // printed, so the countdown runs even when no code was sent.
            Thread t = new Thread(){
                @Override
                public void run() {
                    try {
                        codeId = PLoginPager.sendRandomCode(mobilePhone);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try
            {
                // Each tick reposts itself a second later and shows the remaining seconds.
                // Starting from 60, the first tick shows 59; after 60 ticks holdTime reaches 0, so
                // the next tick re-enables the button and sets holdTime back to 60.
                if (holdTime == 0)
                {
                    btnGetCode.setClickable(true);
                    btnGetCode.setText("获取验证码");
                    handler.removeCallbacks(runnable);
                    holdTime = TIME;
                }
                else
                {
                    handler.postDelayed(this, 1000);
                    holdTime--;
                    btnGetCode.setText("(" + holdTime + ")秒后重试");
                }
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
        }
    };
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
