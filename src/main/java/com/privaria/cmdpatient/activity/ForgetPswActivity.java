/*
 * First step of a password reset: the user enters a phone number, requests a PIN, and then moves
 * on to ResetPswActivity carrying the phone and PIN. GetCodeTask calls RestClient.getPatientPin in
 * the background. On success it stores the PIN, puts it into the code field and starts a 60-second
 * TimeCount, which disables the get-code button and shows the seconds remaining. onDestroy cancels
 * that timer so it stops updating the button once the screen is gone.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.User;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;

public class ForgetPswActivity extends BaseActivity implements OnClickListener{
	/**
	 * Countdown tick interval and total length in milliseconds: 60000 / 1000 gives sixty
	 * one-second ticks before the button is enabled again.
	 */
	private final static long REPEAT_TIME = 1000;
	private final static long ALL_TIME = 60000;
	
	private ImageView left;
	private ImageView right;
	private TextView title;
	private EditText phoneNum;
	private Button btReset;
	private EditText code;

	private Button btCode;
	/**
	 * Holds the PIN last returned by the server; the value forwarded to the next screen is read
	 * from the code field instead, so an edit the user makes there is what gets sent.
	 */
	private String pin;
	private TimeCount timeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psw);
		initTitle();
		initContent();
	}
	
	@Override
	protected void onDestroy() {
		if (timeCount != null)
			timeCount.cancel();
		super.onDestroy();
	}

	private void initTitle(){
		left = (ImageView)findViewById(R.id.title_left);
		right = (ImageView)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title_text);
		
		right.setVisibility(View.GONE);
		title.setText(getStringFromSrc(R.string.forget_psw_xiugai_psw));
		
		left.setOnClickListener(this);
	}
	
	private void initContent(){
		phoneNum = (EditText)findViewById(R.id.forget_psw_phonenum);
		phoneNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		code = (EditText)findViewById(R.id.forget_psw_code);
		
		btCode = (Button)findViewById(R.id.forget_psw_get_code);
		btReset = (Button)findViewById(R.id.forget_psw_rest);
	
		btCode.setOnClickListener(this);
		btReset.setOnClickListener(this);
	}
	
	private void end(){
		finish();
	}
	
	private void toAnotherActivity(Class<?> cls){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The phone is trimmed but the PIN is passed exactly as typed, under the keys phone and
		// pin.
		bundle.putString("phone", phoneNum.getText().toString().trim());
		bundle.putString("pin", code.getText().toString());
		intent.putExtras(bundle);
		intent.setClass(this, cls);
		startActivity(intent);
	}
	
	/**
	 * An invalid phone shows a toast, but an offline request shows nothing here and the tap simply
	 * has no effect.
	 */
	private void getCode(){
		if(isPhoneLegal()){
			if(DataConfig.isNetVisible){
				new GetCodeTask().execute(new String[]{});
			}
		}
	}
	
	/**
	 * Emptiness is checked before format so each case gets its own toast; the trimmed number must
	 * then pass CommonUtils.isPhoneNum.
	 */
	private boolean isPhoneLegal(){
		boolean temp = false;
		if(CommonUtils.isStringEmpty(phoneNum.getText().toString().trim())){
			showToast(this, getStringFromSrc(R.string.login_phonenum_null));
		}else if(!CommonUtils.isPhoneNum(phoneNum.getText().toString().trim())){			
			showToast(this, getStringFromSrc(R.string.login_phonenum_illegal));
		}else{
			temp = true;
		}
		return temp;
	}
	
	private boolean isCodeLegal(){
		boolean temp = true;
		if(CommonUtils.isStringEmpty(code.getText().toString().trim())){
			showToast(this, getStringFromSrc(R.string.register_code_can_not_null));
			temp = false;
		}
		return temp;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left:
			end();
			break;
		case R.id.forget_psw_get_code:
			getCode();
			break;
		case R.id.forget_psw_rest:
			// The checks run in order, so a bad phone shows only its own toast and the code is not
			// examined; the code is forwarded as entered.
			if(isPhoneLegal()){
				if(isCodeLegal()){
					toAnotherActivity(ResetPswActivity.class);
				}
			}
			break;
		}
	}
	
	class GetCodeTask extends AsyncTask<String, String, RestResult>{
		PinGeneration mGeneration;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog();
			// The phone number is read here on the UI thread, so doInBackground never has to touch
			// the view.
			mGeneration = new PinGeneration(phoneNum.getText().toString().trim(), true);
		}
		
		@Override
		protected RestResult doInBackground(String... params) {
			return RestClient.getPatientPin(mGeneration);
		}
		
		@Override
		protected void onPostExecute(RestResult result) {
			stopProgressDialog();
			if(result != null){
				if(result.getResult()){
					// On success the entity is a User.Pin, and its pin fills the code field so the
					// user need not type it.
					User.Pin pin = (User.Pin) result.getRestEntity();
					ForgetPswActivity.this.pin = pin.pin;
					code.setText(pin.pin);
					// The timer starts only after a successful reply, so a failed request leaves
					// the button enabled for an immediate retry.
					timeCount = new TimeCount(ALL_TIME, REPEAT_TIME);
					timeCount.start();
				}else{					
					showAlert(result.getMsgID());				
				}
			}
			super.onPostExecute(result);
		}
	}
	
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btCode.setEnabled(false);
			// Shows the whole seconds left; for example, 59999 ms / 1000 = 59, followed by the
			// re-get text. The button is disabled on every tick, so it stays off for the whole
			// minute.
			btCode.setText((millisUntilFinished/1000) + getStringFromSrc(R.string.register_reget_code));	
		}

		@Override
		public void onFinish() {
			// Restores the original label and lets the user request another PIN once the minute is
			// over.
			btCode.setEnabled(true);
			btCode.setText(getStringFromSrc(R.string.register_get_code));
		}
		
	}
}
