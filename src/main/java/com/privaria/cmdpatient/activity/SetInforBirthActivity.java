/*
 * Handles the last step of the first-login profile setup: three cyclic wheels pick the year, month
 * and day of birth, and the Done button uploads the profile and logs into the chat service. It
 * reads the partial PatientFull plus the id, session and phone from the same extras keys that
 * SetInforNameActivity writes. UploadTask merges name, gender and birthday into the server copy of
 * the profile, saves it, stores it locally and records login details. Its progress dialog stays
 * open through loginHuanChat, whose callbacks close it and either open MainActivity on a cleared
 * stack or show an error.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.privaria.cdm.android.common.data.ConfigurationManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.SessionManager;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.Session;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cdm.android.common.util.Utils;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.widget.wheel.ArrayWheelAdapter;
import com.privaria.cmdpatient.widget.wheel.WheelView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;

import java.util.Calendar;

public class SetInforBirthActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private Button finish;
	private Button previous;

	private long id;
	private String sessionId;
	private String phone;
	private PatientFull patientFull;
	/**
	 * These are the display strings for the wheels. Each wheel index maps directly into its array,
	 * so the arrays must be built before the adapters are set and before any selection is read.
	 */
	private String[] years;
	private String[] months;
	private String[] days;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_infor_birth);
		init();
	}

	private void init() {
		// The patient must arrive in the extras, and its id is then overwritten by the separate
		// "id" extra.
		patientFull = getIntent().getExtras().getParcelable("patient");
		initData();
		year = (WheelView) findViewById(R.id.set_infor_birth_year);
		month = (WheelView) findViewById(R.id.set_infor_birth_month);
		day = (WheelView) findViewById(R.id.set_infor_birth_day);
		previous = (Button) findViewById(R.id.previous);
		finish = (Button) findViewById(R.id.next);
		finish.setText("完成");
		previous.setOnClickListener(this);
		finish.setOnClickListener(this);
		id = getIntent().getExtras().getLong("id");
		sessionId = getIntent().getExtras().getString("session");
		phone = getIntent().getExtras().getString("name");
		patientFull.setId(id);
		year.setVisibleItems(3);
		year.setCyclic(true);
		year.setAdapter(new ArrayWheelAdapter<String>(years));
		// Index 50 preselects the year 50 years before the current one.
		year.setCurrentItem(50);
		month.setVisibleItems(3);
		month.setCyclic(true);
		month.setAdapter(new ArrayWheelAdapter<String>(months));
		day.setVisibleItems(3);
		day.setCyclic(true);
		day.setAdapter(new ArrayWheelAdapter<String>(days));
	}

	private void initData() {
		// Years run from the current year minus 100 up to last year: with current year Y, index 0
		// is Y-100 and index 99 is Y-1. Months are 1 to 12 and days 1 to 31, with no zero padding.
		years = new String[100];
		months = new String[12];
		days = new String[31];
		int now = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < years.length; i++) {
			years[i] = (now - 100 + i) + "";
		}

		for (int i = 1; i < months.length + 1; i++) {
			months[i - 1] = i + "";
		}
		for (int i = 1; i < days.length + 1; i++) {
			days[i - 1] = i + "";
		}
	}

	private void end() {
		finish();
	}

	private void saveAndToMainactivity() {
		// Builds a year-month-day string from the wheel indices. For example, month index 2 and
		// day index 6 give "...-3-7", with no leading zeros.
		String birthString = years[year.getCurrentItem()] + "-"
				+ months[month.getCurrentItem()] + "-"
				+ days[day.getCurrentItem()];
		patientFull.setBirthday(birthString);
		// When offline, the birthday is set on the local object but nothing is uploaded.
		if (DataConfig.isNetVisible) {
			new UploadTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous:
			end();
			break;
		case R.id.next:
			saveAndToMainactivity();
			break;
		default:
			break;
		}
	}

	class UploadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			startProgressDialog("保存中..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Starts from the server's own profile, so fields not collected in these screens keep
			// their stored values; only first name, gender and birthday are overwritten.
			RestResult result = RestClient.getPatientProfileById(id);
			if (null != result && result.getResult()) {
				PatientFull temp = (PatientFull) result.getRestEntity();
				temp.setFirstName(patientFull.getFirstName());
				temp.setGender(patientFull.getGender());
				temp.setBirthday(patientFull.getBirthday());
				RestResult uploadResult = RestClient
						.updatePatientProfileById(temp);
				// Success needs both the server update and the local save (AddPatient returning
				// non-null) to go through; any earlier failure falls through to "failed".
				if (null != uploadResult && uploadResult.getResult()
						&& null != PatientDataManager.getInstance(SetInforBirthActivity.this).AddPatient(temp, State.SYNCED)) {
					ConfigurationManager
							.getInstance(SetInforBirthActivity.this)
							.SetLastLoginUserName(phone);
					ConfigurationManager.getInstance(SetInforBirthActivity.this)
							.SetFirstLoginTime(Utils.GetSystemTime());
					// An empty string signals success to onPostExecute, which tests only the
					// length.
					return "";
				}
			}
			return "failed";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.length() > 0) {
				// On success the dialog is not closed here; loginHuanChat's callbacks close it.
				stopProgressDialog();
				showAlert("保存失败");
			} else {
				Session se = SessionManager.getInstance(
						SetInforBirthActivity.this).getSession();
				// Clearing the first-login flag in the saved session marks the profile setup as
				// done.
				se.setFistLoginServer(false);
				SessionManager.getInstance(SetInforBirthActivity.this)
						.saveSession(se);
				loginHuanChat();
			}
			super.onPostExecute(result);
		}
	}

	private void loginHuanChat() {
		PatientFull patient;
		if ((patient = PatientDataManager.getInstance(this).GetPatientProfile()) != null) {
			// The chat account name is "public" plus the patient id, and its password is the MD5
			// of that name, so both can be rebuilt from the id alone.
			final String EMUserName = "public" + patient.getId();
			final String EMPassowrd = Utils.MD5(EMUserName);
			EMChatManager.getInstance().login(EMUserName, EMPassowrd,
					new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							PatientApp.getInstance().setUserName(EMUserName);
							PatientApp.getInstance().setPassword(EMPassowrd);
							// Groups and conversations are loaded before MainActivity is opened.
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// update current user
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(
											patient.getFirstName());
							if (!updatenick) {
								EMLog.e("LoginActivity",
										"update current user nick fail");
							}
							stopProgressDialog();
							PatientApp.getInstance().finishAllActivity();
							Intent intent = new Intent();
							intent.setClass(SetInforBirthActivity.this,
									MainActivity.class);
							startActivity(intent);
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(final int code, final String message) {
							Log.e("LoginActivity", String.format(
									"login failed! code:%s message:%s", code,
									message));
							// The error path switches to the UI thread before touching the dialog
							// and showing the alert.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showAlert("登录环信失败！");
									stopProgressDialog();
								}
							});

						}
					});
		} else {
			// With no local profile there is nothing to log in with, so the flow stops here with
			// an alert.
			stopProgressDialog();
			showAlert("获取用户信息失败！");
		}
	}

}
