/*
 * Lets the user pick a birth date and saves it to the patient profile on the server, then locally.
 * initData seeds a DatePicker from the stored birthday and copies every change into the year,
 * month and day fields. Save formats those fields and runs saveBirthTask, whose result decides
 * between finishing with RESULT_SUCESS_CODE and showing an alert. Cancel and the title's left icon
 * close the screen without setting a result.
 */
package com.privaria.cmdpatient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;

import java.util.Calendar;

public class PersonBirthActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Result code handed to the caller after a successful save.
	 */
	private static final int RESULT_SUCESS_CODE = 8;

	private ImageView left,right;
	private TextView title;
	private Button cancel,save;
	
	/**
	 * The month is zero-based, as DatePicker uses it, and is shifted back by one when formatted.
	 */
	private int year,month,day;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_birth);
		initTitle();
		initContent();
	}
	
	private void initTitle(){
		left = (ImageView)findViewById(R.id.title_left);
		right = (ImageView)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title_text);
		title.setText("出生日期");
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
	}
	
	private void initContent(){
		cancel = (Button)findViewById(R.id.person_birth_cancel);
		save = (Button)findViewById(R.id.person_birth_save);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		initData();
	}
	
	private void initData(){
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		PatientEntity entity = PatientDataManager.getInstance(this).GetPatientEntity();
		String birt = entity.getPatient().getBirthday();
		Calendar cal = Calendar.getInstance();
		// Dates later than the current moment cannot be chosen.
		datePicker.setMaxDate(cal.getTimeInMillis()); 
		// The stored birthday is split on "-" and needs at least three numeric parts, so
		// "1985-3-7" gives year 1985, month index 2 and day 7. With no birthday stored, the picker
		// starts at 15 July 1970 (month index 6).
		if(entity.getPatient().getBirthday()!=null){
			String[] birts = birt.split("-");
			year = Integer.parseInt(birts[0]);
			month = Integer.parseInt(birts[1])-1;
			day = Integer.parseInt(birts[2]);
		}else{
			year = 1970;
			month = 6;
			day = 15;
		}
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int month,	int day) {
				PersonBirthActivity.this.year = year;
				PersonBirthActivity.this.month = month;
				PersonBirthActivity.this.day = day;
				showDate(year, month, day);
			}
		});
	}
	
	private String showDate(int year,int month,int day){
		// Adds one to the month and does not zero-pad, so 1985 with month index 2 and day 7 gives
		// "1985-3-7".
		return year + "-" + (month + 1) + "-" + day;
	}
	
	private void save(){
		if(DataConfig.isNetVisible){
			new saveBirthTask().execute(showDate(year, month, day));
		}else{
			ShowMessage(R.string.net_is_not_visiable);
		}
	}
	
	private void end(){
		finish();
	}
	
	private void endWithResult(){
		setResult(RESULT_SUCESS_CODE);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left:
		case R.id.person_birth_cancel:
			end();
			break;
		case R.id.person_birth_save:
			save();
			break;
		}
		
	}
	
	
	
	class saveBirthTask extends AsyncTask<String, String, Integer>{

		@Override
		protected void onPreExecute() {
			startProgressDialog("保存中..");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Returns 1 on success, the server's message id when the server rejects the update,
			// and -1 when no RestResult comes back. ModifyPatient writes the local copy only after
			// the server accepts the change.
			int result = -1;
			PatientEntity entity = PatientDataManager.getInstance(PersonBirthActivity.this).GetPatientEntity();
			entity.getPatient().setBirthday(params[0]);
			RestResult resultRest = RestClient.updatePatientProfileById(entity.getPatient());
			if(resultRest!=null){
				if(resultRest.getResult()){
					PatientDataManager.getInstance(PersonBirthActivity.this).ModifyPatient(entity);
					result = 1;
				}else{
					result = resultRest.getMsgID();
				}
			}else{
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			stopProgressDialog();
			// Any value other than 1 or -1 is passed to showAlert's int overload as the message
			// id.
			if(result==1){
				endWithResult();
			}else if(result==-1){
				showAlert("修改失败！");
			}else{
				showAlert(result.intValue());
			}
			super.onPostExecute(result);
		}
		
	}
	

}
