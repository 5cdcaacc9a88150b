/*
 * Lets the user pick a weight from two wheels and saves it: one wheel holds whole kilograms from 0
 * to 199, the other tenths from 0 to 9. The wheels start at the stored weight, or at 50.5 kg when
 * none is set. save joins the two values into a float and runs saveBirthTask, which updates the
 * server and then the local profile. A successful save finishes with result code 8 so the profile
 * screen reloads.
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

/**
 * 个人信息--> 修改体重界面
 */
public class PersonWeightActivity extends BaseActivity implements
		View.OnClickListener {
	private static final int RESULT_SUCESS_CODE = 8;
	private ImageView left;
	private ImageView right;
	private TextView title;
	private Button cancel;
	private Button save;
	private WheelView integer_wheel;
	private WheelView decimal_wheel;
	/**
	 * Filled by initData so that each index equals its value: 0..199 for kilograms and 0..9 for
	 * tenths.
	 */
	private Integer[] integers;
	private Integer[] decimals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_weight);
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

		title.setText("编辑体重");
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
	}

	/**
	 * 初始化各个组件
	 */
	private void initContent() {
		cancel = (Button) findViewById(R.id.person_weight_cancel);
		save = (Button) findViewById(R.id.person_weight_save);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		// Must run before the adapters below are built from the arrays.
		initData();
		this.integer_wheel = (WheelView) this
				.findViewById(R.id.person_weight_integers);
		this.decimal_wheel = (WheelView) this
				.findViewById(R.id.person_weight_decimals);
		integer_wheel.setVisibleItems(5);
		decimal_wheel.setVisibleItems(5);
		integer_wheel.setCyclic(false);
		decimal_wheel.setCyclic(false);
		integer_wheel.setAdapter(new ArrayWheelAdapter<Integer>(integers));
		decimal_wheel.setAdapter(new ArrayWheelAdapter<Integer>(decimals));
		PatientEntity PEntity = PatientDataManager.getInstance(PersonWeightActivity.this)
				.GetPatientEntity();
		// A stored weight of 65.5 selects item 65 on the integer wheel and (655 - 650) = 5 on the
		// tenths wheel. The int cast cuts the tenths rather than rounding them. A weight of 0 or
		// below uses the defaults instead.
		float weight=PEntity.getPatient().getWeight();
		if (weight>0) {
			integer_wheel.setCurrentItem((int)weight);			
			decimal_wheel.setCurrentItem((int)(10*weight-10*((int)weight)));
		} else {
			integer_wheel.setCurrentItem(50);
			decimal_wheel.setCurrentItem(5);
		}

	}

	private void initData() {
		integers = new Integer[200];
		decimals = new Integer[10];		
		int i;
		for(i=0;i<integers.length;i++) integers[i]=i;
		for(i=0;i<decimals.length;i++) decimals[i]=i;
	}

	private void save() {
		if(DataConfig.isNetVisible)
		{
			// Example: items 65 and 5 give 65 + 5/10.0f = 65.5. Only items 0 and 0 give 0, which
			// is refused.
			float w=integer_wheel.getCurrentItem()+decimal_wheel.getCurrentItem()/10.0f;
			if (w!=0)
					new saveBirthTask().execute(w);
				else
					ShowMessage("体重不能为  0 kg");
		}else {
			ShowMessage(R.string.net_is_not_visiable);
		}
	}

	private void end() {
		finish();
	}

	private void endWithResult() {
		setResult(RESULT_SUCESS_CODE);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_weight_cancel:
		// Cancel and the title back arrow both finish without setting a result.
		case R.id.title_left:
			end();
			break;
		case R.id.person_weight_save:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改体重
	 * 
	 */
	class saveBirthTask extends AsyncTask<Float, String, Integer> {

		@Override
		protected void onPreExecute() {
			startProgressDialog("保存中..");
			super.onPreExecute();
		}

		/**
		 * Sets the weight on the cached patient, sends the profile, and stores it locally only if
		 * the server accepts it. Returns 1, the server's message ID, or -1 when no result came
		 * back.
		 */
		@Override
		protected Integer doInBackground(Float... params) {
			PatientEntity PEntity = PatientDataManager
					.getInstance(PersonWeightActivity.this).GetPatientEntity();
			PEntity.getPatient().setWeight(params[0]);

			RestResult result = RestClient.updatePatientProfileById(PEntity
					.getPatient());
			Integer val;
			if (result != null) {
				if (result.getResult()) {
					PatientDataManager.getInstance(PersonWeightActivity.this)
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

		@Override
		protected void onPostExecute(Integer result) {
			stopProgressDialog();
			// Only a successful save closes the screen; on either failure branch the wheels stay
			// as picked so the user can retry.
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
