/*
 * Runs a password-reset screen for the number passed in the "phone" extra. Unlike the first-login
 * screen, it requests an SMS code only when the user taps the button, using the same 60-second
 * holdTime countdown and SMS auto-fill. Submit first validates the fields into the shared Register
 * object through canLoad. InvorkTask then calls resetPassword off the UI thread and finishes with
 * RESULT_OK if no exception was thrown.
 */
package com.eltetec.app.login.validate;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.login.present.PLoginPager;
import com.eltetec.app.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPassWordActivity extends BaseActivity {

	private Button btnGetCode;
	private EditText editCode;
	private EditText editPwd1;
	/**
	 * Holds the phone set at creation, codeId from getCode's thread, and the code and passwords
	 * from canLoad; InvorkTask reads all of them.
	 */
	private Register register;
	private EditText editPwd2;
	private final int TIME = 60;
	private Handler handler = new Handler();
	private int holdTime = TIME;
	private SMSRegisterBroadcast mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!getIntent().hasExtra("phone")) {
			ToastUtil.showToast(ResetPassWordActivity.this, Toast.LENGTH_SHORT,
					getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		// The number shown on screen is read again from the intent in initView, while requests use
		// this copy.
		register = new Register();
		register.phone = getIntent().getStringExtra("phone");
		setContentView(R.layout.activity_reset_password);

		initView();
		//注册短信广播
		registerSMSReceiver();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			handler.removeCallbacks(runnable);
			//注销广播
			unRegisterSMSReceiver();
			mReceiver.unregistObserver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// 顶部
		ImageView backImg = (ImageView) findViewById(R.id.exsys_topview_backimg);
		backImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.exsys_topview_title);
		title.setText(getResources().getString(R.string.reset_password));

		TextView btnOk = (TextView) findViewById(R.id.exsys_topview_btnOk);
		btnOk.setVisibility(View.GONE);

		TextView getPhone = (TextView) findViewById(R.id.register_phone);
		getPhone.setText(getIntent().getStringExtra("phone"));

		// 中间
		editCode = (EditText) findViewById(R.id.register_input_code);
		editPwd1 = (EditText) findViewById(R.id.register_pwd1);
		editPwd2 = (EditText) findViewById(R.id.register_pwd2);

		btnGetCode = (Button) findViewById(R.id.register_getcode_btn);
		btnGetCode.setClickable(true);
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCode();
			}
		});

		Button submit = (Button) findViewById(R.id.register_ok);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (canLoad()) {
						// A new task is created on each tap because an AsyncTask instance can
						// execute only once.
						new InvorkTask().execute();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public Object newP() {
		return null;
	}

	/**
	 * Any exception from resetPassword is kept in ex and decides which toast onPostExecute shows.
	 * The wait dialog from onPreExecute is dismissed in finally whether or not that handling
	 * succeeded.
	 */
	class InvorkTask extends AsyncTask<Void, Void, Void> {
		private Exception ex = null;

		protected void onPreExecute() {
			showAlertDialog("请稍后");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				PLoginPager.resetPassword(register.phone, register.pwd1, register.pwd2, register.code, register.codeId);

			} catch (Exception e) {
				e.printStackTrace();
				ex = e;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			try {

				if (ex == null) {
					ResetPassWordActivity.this.getvDelegate().toastLong(ResetPassWordActivity.this.getResources().getString(R.string.handler_success));
					setResult(RESULT_OK);
					finish();
				} else {
					ResetPassWordActivity.this.getvDelegate().toastLong(ResetPassWordActivity.this.getResources().getString(R.string.toast_hand_fail));
				}


			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks the code, then the first and second passwords, for non-empty trimmed text, storing
	 * each untrimmed value in register as it passes. Both passwords must then be at least six
	 * characters and equal. For example, 12345 typed twice fails the length test before equality
	 * is checked.
	 */
	private boolean canLoad() throws Exception {
		if (!check(editCode, getResources().getString(R.string.code)))
			return false;
		else
			register.code = editCode.getText().toString();

		if (!check(editPwd1, getResources().getString(R.string.pwd1)))
			return false;
		else
			register.pwd1 = editPwd1.getText().toString();

		if (!check(editPwd2, getResources().getString(R.string.pwd2)))
			return false;
		else
			register.pwd2 = editPwd2.getText().toString();

		if (register.pwd1.length() < 6 || register.pwd2.length() < 6) {
			ToastUtil.showToast(ResetPassWordActivity.this, Toast.LENGTH_SHORT, "密码长度不能小于6位");
			return false;
		}
		if (!register.pwd1.equals(register.pwd2)) {
			ToastUtil.showToast(ResetPassWordActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.diff_pwd));
			return false;
		}

		return true;
	}

	/**
	 * Builds the toast from the field label followed by the not_null string. Returns false only
	 * for empty or whitespace-only text.
	 */
	private boolean check(EditText view, String detials) throws Exception {

		boolean flag = true;
		if (TextUtils.isEmpty(view.getText().toString().trim())) {
			flag = false;
			String toast = detials + getResources().getString(R.string.not_null);
			ToastUtil.showToast(ResetPassWordActivity.this, Toast.LENGTH_SHORT, toast);
		}
		return flag;
	}

	private void getCode() {
		try {
			// Only a full holdTime starts a countdown and a new code request, as on the
			// first-login screen. The returned code id is stored in register.codeId from the
			// daemon thread.
			if (holdTime == TIME) {
				btnGetCode.setClickable(false);
				handler.postDelayed(runnable, 1000);

				// 请求验证码
				Thread getCode = new Thread() {
					public void run() {
						try {
							register.codeId = PLoginPager.sendRandomCode(register.phone);
						} catch (Exception e) {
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
	 * Counts down once per second from 60. After the tick that shows (0), the next tick restores
	 * the button and holdTime so getCode can run again.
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
	 * 注册广播，自动获取验证码
	 */
	private void registerSMSReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			filter.setPriority(1000);
			// Auto-fill applies only to messages that contain the sys_cus_svc text and yield a
			// four-character run. It ends the countdown so a new code can be requested at once.
			mReceiver = new SMSRegisterBroadcast(ResetPassWordActivity.this, new SMSRegisterBroadcast.AfterReceive() {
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
		// Returns the last run of digits and dots that is exactly four characters long, or an
		// empty string if there is none.
		Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		while (m.find()) {
			if(m.group().length() == 4){
				dynamicPassword = m.group();
			}
		}
		return dynamicPassword;
	}

	private void unRegisterSMSReceiver() {
		try {
			// Skipped when the receiver was never created; errors are only printed.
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

}
