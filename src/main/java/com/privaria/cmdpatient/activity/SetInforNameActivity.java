/*
 * Handles the first step of the first-login profile setup: it checks the entered name and passes
 * it on to SetSexActivity inside a new PatientFull. The id, session and phone extras it received
 * are passed along with it. The previous button is hidden because there is no earlier step.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.utils.CommonUtils;

public class SetInforNameActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText name;
	private Button previous;
	private Button next;
	
	private long id;
	private String sessionId;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_infor_name);
		init();
	}

	private void init() {
		name = (EditText) findViewById(R.id.set_infor_name_name);
		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);
		previous.setVisibility(View.GONE);
		next.setOnClickListener(this);
		id = getIntent().getExtras().getLong("id");
		sessionId = getIntent().getExtras().getString("session");
		phone = getIntent().getExtras().getString("name");
	}

	private boolean isLegal() {
		boolean isLegal = false;
		// Emptiness is tested on the trimmed text but the 20-character limit on the raw text, so
		// surrounding spaces count toward the limit. The untrimmed text is what gets stored.
		if (CommonUtils.isStringEmpty(name.getText().toString().trim())) {
			ShowMessage("名字不能为空");
		} else if (name.getText().toString().length() > 20) {
			ShowMessage("名字不能太长");
		} else {
			isLegal = true;
		}
		return isLegal;
	}

	private void toSetsexActivity() {
		if (isLegal()) {
			Intent intent = new Intent();
			intent.setClass(SetInforNameActivity.this, SetSexActivity.class);
			Bundle bundle = new Bundle();
			final PatientFull patient = new PatientFull();
			patient.setFirstName(name.getText().toString());
			// The keys "patient", "id", "session" and "name" are the same ones
			// SetInforBirthActivity reads.
			bundle.putParcelable("patient", patient);
			bundle.putLong("id", id);
			bundle.putString("session", sessionId);
			bundle.putString("name", phone);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			toSetsexActivity();
			break;
		default:
			break;
		}
	}

}
