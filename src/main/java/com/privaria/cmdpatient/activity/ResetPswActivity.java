/*
 * Handles the final step of password recovery: the user types a new password, which is sent to
 * RestClient.changePatientPasswordWithPin along with the phone number and pin from the launching
 * intent. ResetTask shows a progress dialog while the request runs. When the server reports
 * success with a non-zero Result id, every activity is closed through PatientApp and the login
 * screen is started fresh. The eye checkbox toggles whether the password is shown.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.Result;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;

public class ResetPswActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private ImageView left;
	private ImageView right;
	private TextView title;
	private EditText psw;
	private CheckBox eye;
	private Button reset;

	/**
	 * Both values come from the intent extras "phone" and "pin", so the launching intent must
	 * carry an extras bundle with these keys.
	 */
	private String phone;
	private String pin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset);
		initTitle();
		initContent();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		right.setVisibility(View.GONE);
		title.setText(getStringFromSrc(R.string.reset_reset_new_psw));
		left.setOnClickListener(this);
	}

	private void initContent() {
		eye = (CheckBox) findViewById(R.id.reset_eye);
		eye.setOnCheckedChangeListener(this);
		psw = (EditText) findViewById(R.id.reset_psw);
		reset = (Button) findViewById(R.id.reset_reset);
		reset.setOnClickListener(this);
		phone = getIntent().getExtras().getString("phone");
		pin = getIntent().getExtras().getString("pin");
	}

	private void reset() {
		// Only a minimum of 6 characters is enforced here, and when offline the tap does nothing.
		if (psw.getText().toString().length() < 6) {
			ShowMessage(R.string.login_psw_short);
		} else {
			if (DataConfig.isNetVisible)
				new ResetTask().execute();
		}
	}

	private void toLogin() {
		Intent intent = new Intent();
		intent.setClass(ResetPswActivity.this, LoginActivity.class);
		// Clearing the activity stack first leaves LoginActivity as the only screen.
		PatientApp.getInstance().finishAllActivity();
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_reset:
			reset();
			break;
		case R.id.title_left:
			finish();
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.reset_eye:
			if (isChecked) {
				psw.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				psw.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;
		default:
			break;
		}
	}

	class ResetTask extends AsyncTask<String, String, RestResult> {

		PatientSecure secue;

		@Override
		protected void onPreExecute() {
			startProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected RestResult doInBackground(String... params) {
			// Only the phone, the new password and the pin carry information; the id is sent as 0
			// and the other two fields as null.
			secue = new PatientSecure(0L, phone, psw.getText().toString(), null,
					null, pin);
			return RestClient.changePatientPasswordWithPin(secue);
		}

		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			if (null != result) {
				if (result.getResult()) {
					Result data = (Result) result.getRestEntity();
					// The call can succeed at the transport level yet return id 0; that case is
					// treated as a refusal and shown through its message id.
					if (0 != data.id) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("register_params_username", phone);
						intent.putExtras(bundle);
						// The username is set as this activity's result before the stack is
						// cleared.
						setResult(1, intent);
						toLogin();
						showToast(ResetPswActivity.this, "找回成功！");
					} else {
						ShowMessage(result.getMsgID());
					}
				} else {
					showAlert(result.getMsgID());
				}
			} else {
				// A null result means no response at all and is reported with a generic failure
				// toast.
				showToast(ResetPswActivity.this, "找回失败！");
			}
			super.onPostExecute(result);
		}

	}

}
