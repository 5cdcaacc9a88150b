/*
 * Lets the user edit the patient's first name and saves it to the server, then to the local store.
 * save checks the network flag and isName before starting saveNameTask. On success the activity
 * finishes with result code 8, which the profile screen takes as a signal to reload.
 */
package com.privaria.cmdpatient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 个人信息--> 修改名字界面
 */
public class PersonNameActivity extends BaseActivity implements
		View.OnClickListener {
	private static final int RESULT_SUCESS_CODE=8;
	private ImageView left;
	private ImageView right;
	private TextView title;
	private EditText name;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_name);
		initTitle();
		initContent();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);

		title.setText("修改名字");
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 */
	private void initContent() {
		name = (EditText) findViewById(R.id.person_name_name);
		save = (Button) findViewById(R.id.person_name_ensure_change);
		save.setOnClickListener(this);
		
		// The field is filled with the stored first name only, and the cursor is placed at its
		// end.
		PatientEntity PEntity = PatientDataManager.getInstance(this)
				.GetPatientEntity();
		if (PEntity.getPatient().getFirstName() != null) {
			name.setText(PEntity.getPatient().getFirstName());
			name.setSelection(name.getText().length());
		}
	}

	private void save() {
		if(DataConfig.isNetVisible){
			if(isName())
				new saveNameTask().execute(name.getText().toString());
		}else {
			ShowMessage(R.string.net_is_not_visiable);
		}
		
	}

	/**
	 * Rejects a trimmed name that is empty or longer than 9 characters. The pattern is then
	 * matched with matches() against the untrimmed text, so the whole string must fit one
	 * alternative. A name made only of ASCII letters, digits and characters from U+2E80 to U+9FFF
	 * passes, while leading or trailing spaces make it fail.
	 */
	private boolean isName() {
		if (name.getText().toString().trim().length() > 9) {
			ShowMessage("名字过长请重新输入");
			return false;
		}
		if (CommonUtils.isStringEmpty(name.getText().toString().trim())) {
			ShowMessage("名字不能为空！");
			return false;
		}

		Pattern p = Pattern
				.compile("^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]){1,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$");
		Matcher m = p.matcher(name.getText().toString());
		
		if (!m.matches()) {
			ShowMessage("姓名格式不正确");
			return false;
		}
			
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_name_ensure_change:
			save();
			break;
		case R.id.title_left:
			end();
			break;

		default:
			break;
		}
	}

	private void end() {
		finish();
	}
	
	/**
	 * Result code 8 is not RESULT_CANCELED, so the caller's onActivityResult refreshes its fields.
	 * end() sets no result, so going back triggers no refresh.
	 */
	private void endWithResult() {
		setResult(RESULT_SUCESS_CODE);
		finish();
	}

	/**
	 * 修改名字
	 * 
	 */
	class saveNameTask extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			startProgressDialog("保存中..");
			super.onPreExecute();
		}

		/**
		 * Writes the new first name into the cached patient before the request. Only a successful
		 * update is saved with ModifyPatient. Returns 1, the server's message ID, or -1 when no
		 * result came back.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			
			PatientEntity PEntity = PatientDataManager
					.getInstance(PersonNameActivity.this).GetPatientEntity();
			PEntity.getPatient().setFirstName(params[0]);
			RestResult result = RestClient.updatePatientProfileById(PEntity
					.getPatient());
			Integer val;
			if (result != null) {
				if (result.getResult()) {
					PatientDataManager.getInstance(PersonNameActivity.this)
							.ModifyPatient(PEntity);
					val = 1;
				} else {
					val = result.getMsgID();
				}
			} else {
				val = -1;
			}
			
			return val;
		}

		/**
		 * A rejected update shows the server message by its ID and keeps the screen open so the
		 * user can try again.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			stopProgressDialog();
			if (result == 1) {
				endWithResult();
			} else if (result == -1) {
				showAlert("修改失败！");
			} else {
				showAlert(result.intValue());
			}
			super.onPostExecute(result);
		}

	}

}
