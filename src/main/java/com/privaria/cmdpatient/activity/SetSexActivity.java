/*
 * Patient-setup step that reads a parcelable patient plus id, session and name extras from the
 * launching intent and lets the user pick male or female in a radio group. It then forwards all of
 * them unchanged, with the chosen gender, to the birthday step. Gender is preset to "male" before
 * any selection, and previous simply finishes this screen.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cmdpatient.R;

/**
 * @ClassName: SetSexActivity
 * @Description: 设置性别
 */
public class SetSexActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup sexSlector;
	private Button next, previous;
	private PatientFull patientFull;
	private long id;
	private String sessionId, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_infor_sex);
		init();
	}

	private void init() {
		// The next line throws NullPointerException if the intent carries no "patient" extra, so
		// callers must always supply one.
		patientFull = getIntent().getParcelableExtra("patient");
		// Matches the male case of onCheckedChanged, so a gender is set even if no check change
		// ever fires.
		patientFull.setGender("male");
		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		sexSlector = (RadioGroup) findViewById(R.id.set_infor_sex_radiogroup);
		sexSlector.setOnCheckedChangeListener(this);
		id = getIntent().getExtras().getLong("id");
		sessionId = getIntent().getExtras().getString("session");
		// The "name" extra is kept in phone and passed on under the same key.
		phone = getIntent().getExtras().getString("name");
	}

	private void end() {
		finish();
	}

	private void toSetBirthdayActivity() {
		Intent intent = new Intent();
		intent.setClass(SetSexActivity.this, SetInforBirthActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("patient", patientFull);
		bundle.putLong("id", id);
		bundle.putString("session", sessionId);
		bundle.putString("name", phone);
		intent.putExtras(bundle);
		// This activity is not finished here, so backing out of the birthday step returns to it
		// with patientFull's gender still set.
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous:
			end();
			break;
		case R.id.next:
			toSetBirthdayActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.i("SetSexActivity", "sex is----");
		// Reads the group's current selection rather than checkedId; any other id, including -1
		// for a cleared group, leaves the gender as it was.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.set_infor_sex_radiogroup_male:
			patientFull.setGender("male");
			Log.i("SetSexActivity", patientFull.getGender());
			break;
		case R.id.set_infor_sex_radiogroup_female:
			patientFull.setGender("female");
			Log.i("SetSexActivity", patientFull.getGender());
			break;
		default:
			break;
		}
	}
}
