/*
 * Collects a phone number for a password reset, checks its form locally, asks the server in the
 * background whether it belongs to an existing user, and only then opens ResetPassWordActivity.
 * The OK button runs isPhoneNumber first and starts InvokeTask only when that passes. InvokeTask
 * shows a wait dialog, calls PLoginPager.checkMobile off the main thread, and then on the main
 * thread either moves on through doNext or shows a toast. When the reset screen returns RESULT_OK,
 * this screen passes RESULT_OK up to its caller and closes.
 */
package com.eltetec.app.login.validate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.login.present.PLoginPager;
import com.eltetec.app.utils.ToastUtil;

public class EnterNameActivity extends BaseActivity{

    /**
     * The field is read when the check starts and again in doNext, so the number sent on is
     * whatever it holds when the server reply arrives.
     */
    private EditText editPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_name);
        findViewById(R.id.exsys_topview_backimg).setOnClickListener(v-> finish());
        ((TextView)findViewById(R.id.exsys_topview_title)).setText(getResources().getString(R.string.reset_password));
        findViewById(R.id.exsys_topview_btnOk).setVisibility(View.GONE);

        editPhone = (EditText)findViewById(R.id.phone);
        findViewById(R.id.ok).setOnClickListener(v->{
            String phone = editPhone.getText().toString().trim();
            if(isPhoneNumber(phone)){
                new InvokeTask().execute(phone);
            }
        });
    }

    private void doNext() {
        Intent intent = new Intent(EnterNameActivity.this, ResetPassWordActivity.class);
        intent.putExtra("phone",editPhone.getText().toString());
        // Request code 1 is the value onActivityResult matches to pass success back to this
        // screen's caller.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, which leaves this screen open for another try.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    class InvokeTask extends AsyncTask<String, Void, Void>
    {
        /**
         * Set in the background step and read in onPostExecute to choose between the failure toast
         * and the user-state check.
         */
        private Exception ex = null;
        private String userState;

        @Override
        protected void onPreExecute()
        {
            showAlertDialog("请稍后");
        }

        @Override
        protected Void doInBackground(String... postData)
        {
            try{
                userState = PLoginPager.checkMobile(postData[0]);
            }catch (Exception e) {
                e.printStackTrace();
                ex = e;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v)
        {
            try
            {
                if(ex == null)
                {
                    // Only the exact state "NORMAL" counts as an existing account; any other value
                    // shows the unknown-user toast.
                    if(userState.equals("NORMAL")){//验证成功，进入下一步
                        doNext();
                    }else{
                        Toast.makeText(EnterNameActivity.this,getResources().getString(R.string.un_exit_user),Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(EnterNameActivity.this,getResources().getString(R.string.toast_hand_fail),Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
            finally
            {
                // Runs whatever happened above, so the wait dialog opened in onPreExecute is
                // closed on every path.
                try
                {
                    dismissDialog();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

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

    /**
     * Shows its own toast for each failure, so callers only need the boolean. Only the prefix and
     * the length are checked: an 11-character value starting with 1 passes, while "1234" fails on
     * length.
     */
    private boolean isPhoneNumber(String phone){
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showToast(this,Toast.LENGTH_SHORT,getResources().getString(R.string.phone_notnull));
            return false;
        }
        if(!(phone.startsWith("1") && phone.length() == 11)){
            ToastUtil.showToast(this,Toast.LENGTH_SHORT,getResources().getString(R.string.phone_error));
            return false;
        }
        return true;
    }
}
