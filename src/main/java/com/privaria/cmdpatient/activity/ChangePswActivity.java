/*
 * Lets a signed-in patient change their password. The confirm button first checks the network flag
 * and then the two fields. Only when both pass does a background task send the session's user id
 * with the new and old passwords to the server. A checkbox switches the new-password field between
 * plain and masked text. While the task runs a progress dialog is shown; on success the screen
 * closes, on failure an alert shows the server's message id.
 */
package com.privaria.cmdpatient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.data.SessionManager;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;

public class ChangePswActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView left;
	private ImageView right;
	private TextView title;
	private TextView oldPsw;
	private TextView newPsw;
	private CheckBox eye;
	private Button change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepsw);
		initTitle();
		initContent();
	}

	// 顶栏初始化
	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);

		// The right title icon is hidden because this screen only uses the back arrow.
		right.setVisibility(View.GONE);
		title.setText(getStringFromSrc(R.string.forget_psw_xiugai_psw));

		left.setOnClickListener(this);
	}

	// 主体初始化
	private void initContent() {
		oldPsw = (TextView) findViewById(R.id.changepsw_old_psw);
		newPsw = (TextView) findViewById(R.id.changepsw_new_psw);
		eye = (CheckBox) findViewById(R.id.changepsw_eys);

		eye.setOnCheckedChangeListener(this);

		change = (Button) findViewById(R.id.changpsw_ensure_change);
		change.setOnClickListener(this);
	}

	private void end() {
		this.finish();
	}

	// 更换密码
	private void changePsw() {
		// The network check comes before validation, so with the flag off only the network message
		// appears, even if the fields are empty.
		if (DataConfig.isNetVisible) {
			if (isLegal()) {
				new ChangPswTask().execute();
			}
		} else {
			ShowMessage(R.string.net_is_not_visiable);
		}
	}

	// 检测密码是否合法
	private boolean isLegal() {
		boolean isLegal = false;
		// Checks stop at the first failure, so only one message shows. The length rule applies
		// only to the new password: "12345" (5 chars) is rejected, "123456" passes.
		if (CommonUtils.isStringEmpty(oldPsw.getText().toString())) {
			ShowMessage("旧密码不能为空");
		} else if (CommonUtils.isStringEmpty(newPsw.getText().toString())) {
			ShowMessage("新密码不能为空");
		} else if (newPsw.getText().toString().length() < 6) {
			ShowMessage("密码不能少于6位");
		} else {
			isLegal = true;
		}
		return isLegal;
	}

	@Override
	public void onClick(View v) {
		// The back arrow and the confirm button share this listener; any other id is ignored.
		switch (v.getId()) {
		case R.id.changpsw_ensure_change:
			changePsw();
			break;

		case R.id.title_left:
			end();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.changepsw_eys:
			if (isChecked) {
				// HideReturnsTransformationMethod shows the typed characters. Only the
				// new-password field is toggled; the old-password field keeps its own setting.
				newPsw.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				newPsw.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;

		default:
			break;
		}
	}

	// 修改密码
	class ChangPswTask extends AsyncTask<String, String, RestResult> {

		@Override
		protected void onPreExecute() {
			startProgressDialog("修改中...");
			super.onPreExecute();
		}

		@Override
		protected RestResult doInBackground(String... params) {

			// Only the session's user id and the two typed passwords are filled in; the other
			// constructor slots get empty strings.
			PatientSecure secure = new PatientSecure(SessionManager
					.getInstance(ChangePswActivity.this).getSession()
					.getUserId(), "", newPsw.getText().toString(), oldPsw
					.getText().toString(), "", "");

			return RestClient.changePatientPasswordWithOldpassword(secure);

		}

		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			// A null result only dismisses the dialog: no message is shown and the screen stays
			// open.
			if (result != null) {
				if (result.getResult()) {
					// 修改成功
					ShowMessage("修改成功！");
					end();
				} else {
					// 修改失败
					showAlert(result.getMsgID());
				}
			}
			super.onPostExecute(result);
		}

	}
}
