/*
 * Drives the patient sign-up screen, where the user enters a phone number, password and
 * verification code, ticks the agreement, and submits. Requesting a code runs getCodeTask, which
 * on success fills the code field and starts a TimeCount that keeps the code button disabled while
 * it shows a seconds countdown. Submitting runs isLegal and then RegisterTask. Both tasks read the
 * input views on the UI thread in onPreExecute, call RestClient in the background, and open and
 * close the BaseActivity progress dialog. A successful registration hands the phone number and
 * password back to the calling activity as its result and closes this screen.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.entity.PatientBase;
import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.User;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "RegisterActivity";

	/**
	 * 密码最大位数
	 */
	private static final int PSW_MAX_LENTH = 20;
	/**
	 * 密码最短位数
	 */
	private static final int PSW_MIN_LENTH = 6;
	/**
	 * 验证码计时总时长，单位：毫秒
	 */
	private static final long ALL_TIME = 60 * 1000;
	/**
	 * 验证码计时刷新间隔时间，单位：毫秒
	 */
	private static final long REPEAT_TIME = 1 * 1000;

	private ImageView left;
	private ImageView right;
	private TextView title;
	private TextView deal;
	private Button btRegister;
	private Button btCode;
	private EditText phoneNum;
	private EditText psw;
	private EditText code;
	private CheckBox eye;
	private CheckBox agree;
	/**
	 * A new timer is created each time a code is issued, and the field stays null until the first
	 * successful code request, which is why onDestroy checks it.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initTitle();
		initContent();
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps onTick and onFinish from updating btCode after the screen is gone.
		if (timeCount != null)
			timeCount.cancel();
		super.onDestroy();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		right.setVisibility(View.GONE);
		title.setText(getStringFromSrc(R.string.register_title));
		left.setOnClickListener(this);
	}

	private void initContent() {
		phoneNum = (EditText) findViewById(R.id.register_name);
		// The phone field gets a numeric keyboard, but the number's format is still checked by
		// CommonUtils.isPhoneNum before any request.
		phoneNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		psw = (EditText) findViewById(R.id.register_psw);
		eye = (CheckBox) findViewById(R.id.register_eys);
		code = (EditText) findViewById(R.id.register_code);
		btCode = (Button) findViewById(R.id.register_get_code);
		btRegister = (Button) findViewById(R.id.register_register);
		btCode.setOnClickListener(this);
		btRegister.setOnClickListener(this);
		agree = (CheckBox) findViewById(R.id.register_agree);
		// The agreement box gates the register button through onCheckedChanged, and the eye box
		// toggles password visibility through the same listener.
		agree.setOnCheckedChangeListener(this);
		deal = (TextView) findViewById(R.id.register_deal);
		deal.setOnClickListener(this);
		eye.setOnCheckedChangeListener(this);
	}

	private void back() {
		finish();
	}

	private void toAnotherActivity(Class<?> c) {
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, c);
		startActivity(intent);
	}

	private void register() {
		if (isLegal()) {
			// isLegal runs first, so a validation toast appears even when offline;
			// DataConfig.isNetVisible then decides between sending the request and showing the
			// no-network toast.
			if (DataConfig.isNetVisible) {
				new RegisterTask().execute();
			} else {
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			}
		}
	}

	private void requestCode() {
		// Unlike register, a missing network here shows no message; the phone number must also
		// pass isPhoneNum before the code request is sent.
		if (DataConfig.isNetVisible) {
			if (CommonUtils.isPhoneNum(phoneNum.getText().toString().trim())) {
				new getCodeTask().execute();
			} else {
				showToast(this, getStringFromSrc(R.string.login_phonenum_illegal));
			}
		}
	}

	/**
	 * Checks stop at the first failure and show one toast, in this order: empty phone, bad phone
	 * format, empty password, password under 6 or over 20 characters, then empty code. The
	 * password is measured untrimmed, so "abc " counts as 4 characters. A 5-character password
	 * fails with login_psw_short, and the code field is never checked.
	 */
	private boolean isLegal() {
		boolean isLegal = false;
		if (CommonUtils.isStringEmpty(phoneNum.getText().toString().trim())) {
			showToast(this, getStringFromSrc(R.string.login_phonenum_null));
		} else if (!CommonUtils.isPhoneNum(phoneNum.getText().toString()
				.trim())) {
			showToast(this, getStringFromSrc(R.string.login_phonenum_illegal));
		} else if (CommonUtils.isStringEmpty(psw.getText().toString())) {
			showToast(this, getStringFromSrc(R.string.login_psw_short));
		} else if (psw.getText().toString().length() < PSW_MIN_LENTH) {
			showToast(this, getStringFromSrc(R.string.login_psw_short));
		} else if (psw.getText().toString().length() > PSW_MAX_LENTH) {
			showToast(this, getStringFromSrc(R.string.login_psw_long));
		} else {
			if (CommonUtils.isStringEmpty(code.getText().toString().trim())) {
				showToast(this,
						getStringFromSrc(R.string.register_code_can_not_null));
			} else {
				isLegal = true;
			}
		}
		return isLegal;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			back();
			break;
		case R.id.register_get_code:
			requestCode();
			break;
		case R.id.register_register:
			register();
			break;
		case R.id.register_deal:
			toAnotherActivity(DealActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		switch (buttonView.getId()) {
		case R.id.register_eys:
			if (checked) {
				// Checked shows the password as plain text, and unchecked masks it again.
				psw.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				psw.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;
		case R.id.register_agree:
			// Registration is only clickable while the agreement box is ticked.
			if (checked) {
				btRegister.setEnabled(true);
			} else {
				btRegister.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	class RegisterTask extends AsyncTask<String, String, RestResult> {

		PatientBase register;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
			// Inputs are captured here on the UI thread, so doInBackground works only on this
			// snapshot.
			register = new PatientBase(phoneNum.getText().toString().trim(),
					psw.getText().toString(), code.getText().toString().trim());
		}

		@Override
		protected RestResult doInBackground(String... params) {
			return RestClient.registerPatientUser(register);
		}

		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			// A null result shows nothing beyond closing the progress dialog.
			if (result != null) {
				if (result.getResult()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("register_params_username", phoneNum
							.getText().toString().trim());
					bundle.putString("register_params_psw", psw.getText()
							.toString());
					intent.putExtras(bundle);
					// Result code 1 carries the phone number and password so the caller can fill
					// in its login form; setResult must come before finish to be delivered.
					setResult(1, intent);
					finish();
					showToast(RegisterActivity.this, "注册成功！");
				} else {
					showAlert(result.getMsgID());
				}
			}
		}
	}

	class getCodeTask extends AsyncTask<String, String, RestResult> {

		PinGeneration mGeneration;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
			mGeneration = new PinGeneration(phoneNum.getText().toString()
					.trim(), false);
		}

		@Override
		protected RestResult doInBackground(String... params) {
			return RestClient.getPatientPin(mGeneration);
		}

		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			if (null != result) {
				if (result.getResult()) {
					// The server returns the pin itself, and it is written straight into the code
					// field.
					User.Pin pin = (User.Pin) result.getRestEntity();
					code.setText(pin.pin);
					// Starts a 60 s countdown in 1 s steps; onTick keeps btCode disabled until
					// onFinish re-enables it and restores its label.
					timeCount = new TimeCount(ALL_TIME, REPEAT_TIME);
					timeCount.start();
				} else {
					showAlert(result.getMsgID());
				}
			}
			super.onPostExecute(result);
		}
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			// 参数依次为总时长,和计时的时间间隔
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			btCode.setEnabled(true);
			btCode.setText(getStringFromSrc(R.string.register_get_code));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			btCode.setEnabled(false);
			// Shows whole seconds left. For example, 42500 ms becomes 42 followed by the
			// register_reget_code text, because integer division drops the remainder.
			btCode.setText(millisUntilFinished / 1000
					+ getStringFromSrc(R.string.register_reget_code));
		}

	}

}
