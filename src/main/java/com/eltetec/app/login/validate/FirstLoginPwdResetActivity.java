/*
 * Lets a user set a new password on first login. The caller supplies a user ID, the screen checks
 * the two entered passwords locally, sends them to the login service, and on success returns
 * RESULT_OK with the new password in the result intent. The top-bar button drives the flow: it
 * calls doCheck, which fills pwd1 and pwd2, and calls doReset only when no error message comes
 * back.
 */
package com.eltetec.app.login.validate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.droidlover.xdroidmvp.net.ApiSubscriber;
import cn.droidlover.xdroidmvp.net.NetError;
import cn.droidlover.xdroidmvp.net.XApi;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.net.Api;
import com.eltetec.app.widget.model.LoginModel;

public class FirstLoginPwdResetActivity extends BaseActivity {

    private String GXID;
    private String pwd1;
    private String pwd2;

    /**
     * The result arrives in the caller's onActivityResult under requestCode; the ID travels as the
     * USER_ID extra that onCreate reads.
     */
    public static void start(Activity context, String userId, int requestCode) {
        Intent intent = new Intent(context, FirstLoginPwdResetActivity.class);
        intent.putExtra("USER_ID", userId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);

        // Without a user ID the reset call has nothing to send, so the screen closes.
        if(!getIntent().hasExtra("USER_ID")){
            ToastUtil.showToast(this, "没有找到用户ID");
            finish();
        }else{
            GXID = getIntent().getStringExtra("USER_ID");
        }

        initTopView("首次登陆,重置密码", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = doCheck();
                if(msg != null){
                    ToastUtil.showToast(FirstLoginPwdResetActivity.this, msg);
                }else{
                    doReset();
                }
            }
        });
    }

    /**
     * Returns the first failing rule's message, or null when all pass. The order is emptiness,
     * then a minimum length of 6, then equality: "12345" fails on length, a 6-character value
     * passes, and "123456" against "123457" fails as mismatched.
     */
    private String doCheck() {
        pwd1 = ((EditText) findViewById(R.id.old_pwd)).getText().toString();
        pwd2 = ((EditText) findViewById(R.id.new_pwd)).getText().toString();
        if(TextUtils.isEmpty(pwd1)){
            return "请输入密码";
        }
        if(TextUtils.isEmpty(pwd2)){
            return "请确认密码";
        }
        if(pwd1.length() < 6){
            return "新密码长度必须大于6位";
        }
        if(pwd2.length() < 6){
            return "新密码长度必须大于6位";
        }
        if(!pwd1.equals(pwd2)){
            return "两次输入密码不一致";
        }
        return null;
    }


    private void doReset() {
        // Depends on doCheck having just filled pwd1 and pwd2 from the fields.
        Api.init();
        Api.getLoginService()
                .configForMobile(GXID, pwd1, pwd2)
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

                            ToastUtil.showToast(FirstLoginPwdResetActivity.this, "重置密码成功");
                            // Reuses the starting intent, so the caller gets USER_ID back along
                            // with the new password under "pwd".
                            Intent intent = getIntent();
                            intent.putExtra("pwd", pwd1);
                            FirstLoginPwdResetActivity.this.setResult(RESULT_OK, intent);
                            finish();

                        }else{
                            getvDelegate().toastLong(loginResult.getErrorMsg());
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return 0;
    }


    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
    }
}
