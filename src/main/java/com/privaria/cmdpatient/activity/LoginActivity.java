/*
 * Phone-and-password login screen that signs the patient into the REST backend and then into the
 * chat service before opening MainActivity. onClick routes to login, forgot-password or
 * registration. login validates the input, then LoginTask calls RestClient.loginPatientUser in the
 * background, records the Session, and fetches the profile if the cached one is missing or belongs
 * to another id. Its result string, empty on success, goes to loginUser, which either shows it,
 * sends a first-time user to SetInforNameActivity, or continues with loginHuanChat. LoginTask
 * writes id, sessionId and isFirstLogintoServer, which the later UI-thread steps read.
 */
package com.privaria.cmdpatient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.privaria.cdm.android.common.data.ConfigurationManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.LoginResult;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.Session;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cdm.android.common.util.Utils;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;

public class LoginActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener{
	/**
	 * Allowed password length, inclusive at both ends: 6 to 20 characters pass isLegal.
	 */
	private static final int PSW_MIN_LENTH = 6;
	private static final int PSW_MAX_LENTH = 20;
	
	private EditText phoneNo;
	private EditText psw;
	private Button login;
	private TextView forgetPsw;
	private TextView toRegister;
	private CheckBox eye;
	/**
	 * Private preferences file that remembers the last phone number entered, used to prefill the
	 * phone field.
	 */
	private SharedPreferences preferences;
	private boolean isFirstLogintoServer;
	private long id;
	private String sessionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
	}
	
	private void init(){
		phoneNo = (EditText)findViewById(R.id.login_name);
		phoneNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		psw = (EditText)findViewById(R.id.login_psw);
		login = (Button)findViewById(R.id.login_login);
		forgetPsw = (TextView)findViewById(R.id.login_forget_psw);
		toRegister = (TextView)findViewById(R.id.login_register);
		eye = (CheckBox)findViewById(R.id.long_eye);
		eye.setOnCheckedChangeListener(this);
			
		login.setOnClickListener(this);
		forgetPsw.setOnClickListener(this);
		toRegister.setOnClickListener(this);
		preferences = getSharedPreferences("cmdPatientName", Context.MODE_PRIVATE);
		phoneNo.setText(preferences.getString("phone_num", ""));
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, each showing its own toast; an
	 * empty password shows the too-short message. The password is not trimmed, so spaces count
	 * toward its length.
	 */
	private boolean isLegal(){
		boolean temp = false;
		if(CommonUtils.isStringEmpty(phoneNo.getText().toString().trim())){
			showToast(this, getStringFromSrc(R.string.login_phonenum_null));
		}else if(!CommonUtils.isPhoneNum(phoneNo.getText().toString().trim())){
			showToast(this, getStringFromSrc(R.string.login_phonenum_illegal));
		}else if(CommonUtils.isStringEmpty(psw.getText().toString())){
			showToast(this, getStringFromSrc(R.string.login_psw_short));
		}else if(psw.getText().toString().length() < PSW_MIN_LENTH){
			showToast(this, getStringFromSrc(R.string.login_psw_short));
		}else if(psw.getText().toString().length() > PSW_MAX_LENTH){
			showToast(this, getStringFromSrc(R.string.login_psw_long));
		}else{
			temp = true;
		}
		return temp;
	}
	
	private void login(){
		if(isLegal()){
			if(DataConfig.isNetVisible){
				new LoginTask().execute(new String[]{phoneNo.getText().toString().trim(),psw.getText().toString()});
			}else{
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			}
		}	
		return;
	}
	
	private void toRegisterActivity(){
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivityForResult(intent, 1);
	}
	
	private void toSetInforActivity(){
		Intent intent = new Intent();
		intent.setClass(this, SetInforNameActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putString("session", sessionId);
		bundle.putString("name", phoneNo.getText().toString().trim());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void toAnotherActivity(Class<?> cl){
		Intent intent = new Intent();
		intent.setClass(this, cl);
		startActivity(intent);
	}
	
	/**
	 * Runs before every login attempt, even one that then fails, and removes any stored pass_word
	 * entry so that only the phone number is kept.
	 */
	private void saveData(){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("phone_num", phoneNo.getText().toString().trim());
		editor.remove("pass_word");
		editor.commit();
	}
	
	/**
	 * A non-empty string is an error message to show. An empty one means success: first-time users
	 * go to SetInforNameActivity with the id and session, and all others continue to the chat
	 * login, which keeps the progress dialog up while it runs.
	 */
	private void loginUser(String result){
		if(result.length() > 0){
			stopProgressDialog();
			showAlert(result);
		}
		else{
			if(!isFirstLogintoServer){
				loginHuanChat();
			}else{
				stopProgressDialog();
				toSetInforActivity();
			}
		}
	}
	
	private void loginHuanChat(){
		final PatientFull patient = PatientDataManager.getInstance(LoginActivity.this).GetPatientProfile();
		if (patient != null) {
			// The chat account name is public followed by the patient id, and its password is
			// Utils.MD5 of that name, so both can be rebuilt from the cached profile without
			// asking the user.
			final String EMUserName = "public" + patient.getId();
			final String EMPassowrd = Utils.MD5(EMUserName);
			EMChatManager.getInstance().login(EMUserName, EMPassowrd, new EMCallBack() {

				@Override
				public void onSuccess() {
					// Keeps the chat credentials on the app object for use after this screen has
					// finished.
					PatientApp.getInstance().setUserName(EMUserName);
					PatientApp.getInstance().setPassword(EMPassowrd);

					// ** 第一次登录或者之前logout后，加载所有本地群和会话
					// ** manually load all local groups and
					// conversations in case we are auto login
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// A failed nickname update is only logged; the login still goes on to
					// MainActivity.
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(patient.getFirstName());
					if (!updatenick) {
						EMLog.e(LoginActivity.class.getSimpleName(), "update current user nick fail");
					}
					
					toAnotherActivity(MainActivity.class);
					finish();
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, final String message) {
					Log.e(LoginActivity.class.getSimpleName(), String.format("login failed! code:%s message:%s", code,message));
					// The alert and the dialog change are posted to the UI thread because they
					// touch views from inside the chat callback.
					runOnUiThread(new Runnable() {
						public void run() {
							showAlert("登录失败！");
							stopProgressDialog();
						}
					});
				}
			});
		} else {
			// Without a cached profile there is no id to build the chat account from, so the login
			// stops here with an alert.
			stopProgressDialog();
			showAlert("初始化环信登陆信息失败！");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_login:
			login();
			break;
		case R.id.login_forget_psw:
			toAnotherActivity(ForgetPswActivity.class);
			break;
		case R.id.login_register:
			toRegisterActivity();
			break;
		}
	}
	
	class LoginTask extends AsyncTask<String, String,String>{
		@Override
		protected void onPreExecute() {
			startProgressDialog("登录中..");
			saveData();
			super.onPreExecute();			
		}
		
		@Override
		protected String doInBackground(String... params) {
			RestResult result = null;
			String result_msg;
			final String userName=params[0];
			final String password=params[1];
			
			// Runs on the worker thread. It returns a message rather than a RestResult, so
			// onPostExecute only has to decide by whether the message is empty.
			result = RestClient.loginPatientUser(new PatientSecure(userName, password));
			
			if (result == null) {
				result_msg = "登陆失败";
			} else if (!result.getResult()) {
				// Server-side failures are turned into text here using the result's message id.
				result_msg = LoginActivity.this.getText(result.getMsgID()).toString();
			} else {
				LoginResult login_result = (LoginResult) result.getRestEntity();
				id = login_result.getId();
				sessionId = login_result.getSessionId();
				// The Session is registered with the app as soon as the server accepts the login,
				// before the first-login and profile checks.
				Session session = new Session(login_result.getId(),login_result.getSessionId(), "public", "",login_result.isFirst_login());
				PatientApp.getInstance().Login(session);

				// First-time users skip saving the last login name and fetching the profile; they
				// are routed to fill in their details instead.
				if (login_result.isFirst_login()) {
					isFirstLogintoServer = true;
					result_msg = "";
				} else {
					// Save last successful login user account
					ConfigurationManager.getInstance(LoginActivity.this).SetLastLoginUserName(userName);
					ConfigurationManager.getInstance(LoginActivity.this).SetFirstLoginTime(Utils.GetSystemTime());
					// Fetches the profile again when none is cached or the cached one has a
					// different id, for example when a second patient logs in on the same device.
					// A cached profile with the same id is reused without a network call.
					if (PatientDataManager.getInstance(LoginActivity.this).GetPatientProfile() == null
							|| PatientDataManager.getInstance(LoginActivity.this).GetPatientProfile().getId() != login_result.getId()) {
						result = RestClient.getPatientProfileById(session.getUserId());
						if (result != null && result.getResult()) {
							PatientFull profile = (PatientFull) result.getRestEntity();
							PatientDataManager.getInstance(LoginActivity.this).AddPatient(profile, State.SYNCED);
							result_msg = "";
						} else {
							result_msg = LoginActivity.this.getText(R.string.get_user_profile_fail).toString();
						}
					} else {
						result_msg = "";
					}
				}
			}
			return result_msg;
		}

		@Override
		protected void onPostExecute(String result) {
			loginUser(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			if(data!=null){
				// Request code 1 is the registration screen, and its returned
				// register_params_username prefills the phone field. When nothing is returned the
				// field is left as it was.
				phoneNo.setText(data.getExtras().getString("register_params_username"));
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.long_eye:
			// Checked shows the password in plain text; unchecked masks it again.
			if(isChecked){
				psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		}
	}
}
