/*
 * Lets the user pick a height in centimetres on two wheels, one for hundreds and one for the
 * remainder, and saves it to the patient profile on the server, then locally. initContent builds
 * the wheel values and selects either the stored height or a default. Save combines the two wheels
 * into one number for saveBirthTask, which updates the height. On success the screen finishes with
 * RESULT_SUCESS_CODE; failures show an alert.
 */
package com.privaria.cmdpatient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.widget.wheel.ArrayWheelAdapter;
import com.privaria.cmdpatient.widget.wheel.WheelView;

public class PersonHightActivity extends BaseActivity implements View.OnClickListener{
	private static final int RESULT_SUCESS_CODE = 8;
	
	/**
	 * These arrays stay null until initData fills them, which is why initContent calls initData
	 * before setting the wheel adapters.
	 */
	private Integer[] integers = null;
	private Integer[] decimals = null;
	private WheelView integer_wheel, decimal_wheel;
	
	private ImageView left,right;
	private TextView title;
	private Button cancel,save;
	
	/**
	 * Default wheel positions when no height is stored, giving 1 × 100 + 60 = 160 cm.
	 */
	private int intheiDate=1;
	private int decheiDate=60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_hight);
		initTitle();
		initContent();
	}
	
	private void initTitle(){
		left = (ImageView)findViewById(R.id.title_left);
		right = (ImageView)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title_text);
		title.setText("修改身高");
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
	}
	
	private void initContent(){
		cancel = (Button)findViewById(R.id.person_hight_cancel);
		save = (Button)findViewById(R.id.person_hight_save);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		initData();
		integer_wheel = (WheelView) findViewById(R.id.person_hight_integers);
        decimal_wheel = (WheelView) findViewById(R.id.person_hight_decimals);
        integer_wheel.setVisibleItems(5);
        decimal_wheel.setVisibleItems(5);
        integer_wheel.setCyclic(false);
        decimal_wheel.setCyclic(false);
        integer_wheel.setAdapter(new ArrayWheelAdapter<Integer>(integers));
        decimal_wheel.setAdapter(new ArrayWheelAdapter<Integer>(decimals));
        
        PatientEntity entity = PatientDataManager.getInstance(this).GetPatientEntity();
        if(entity.getPatient().getHeight()!=0){
        	// Each wheel holds value n at index n, so positions equal the digits: a stored 175
        	// gives 175 / 100.0 = 1.75, cast to 1, and 175 % 100.0 = 75.
        	integer_wheel.setCurrentItem((int) (entity.getPatient().getHeight()/100.0F));
        	decimal_wheel.setCurrentItem((int) (entity.getPatient().getHeight()%100.0F));
        }else{
        	integer_wheel.setCurrentItem(intheiDate);
        	decimal_wheel.setCurrentItem(decheiDate);
        }
        
        
	}
	
	private void initData(){
		// Three hundreds values (0–2) and one hundred remainder values (0–99) allow heights from 0
		// to 299 cm.
		integers = new Integer[3];
        decimals = new Integer[100];
        for (int i = 0; i < integers.length; i++) {
            integers[i] = i;
        }
        for (int i = 0; i < decimals.length; i++) {
            decimals[i] = i;
        }
	}
	
	private void save(){
		if (DataConfig.isNetVisible) {
			// For example, wheels at 1 and 72 give 172. Both wheels at 0 give 0, which is refused
			// with a message instead of being saved.
			int hight = integer_wheel.getCurrentItem() * 100
					+ decimal_wheel.getCurrentItem();
			if (hight == 0) {
				ShowMessage("身高不能为  0 cm");
			} else {
				new saveBirthTask().execute(hight);
			}
		} else {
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
		case R.id.person_hight_cancel:
			end();
			break;
		case R.id.person_hight_save:
			save();
			break;
		}
		
	}

	class saveBirthTask extends AsyncTask<Integer, String, Integer>{

		@Override
		protected void onPreExecute() {
			startProgressDialog("保存中..");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Returns 1 on success, after ModifyPatient stores the entity locally; the server's
			// message id on rejection; and -1 when no RestResult comes back.
			int result = -1;
			PatientEntity entity = PatientDataManager.getInstance(PersonHightActivity.this).GetPatientEntity();
			entity.getPatient().setHeight(params[0].intValue());
			RestResult resultRest = RestClient.updatePatientProfileById(entity.getPatient());
			if(resultRest!=null){
				if(resultRest.getResult()){
					PatientDataManager.getInstance(PersonHightActivity.this).ModifyPatient(entity);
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
			// Values other than 1 and -1 go to showAlert's int overload as the message id.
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
