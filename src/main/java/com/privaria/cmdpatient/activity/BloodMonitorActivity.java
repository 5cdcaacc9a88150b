/*
 * Displays the monitor layout under the shared title bar, with the right title image hidden and
 * the left one closing the screen.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cmdpatient.R;

public class BloodMonitorActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView left;
	private ImageView right;
	private TextView title;
	/**
	 * Same value 1 as BloodInputActivity.INPUT_SECCUSS and set by endWithResult.
	 */
	public static final int INPUT_SECCUSS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor);
		initTitle();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("血压测量");
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
	}

	private void end() {
		finish();
	}

	@SuppressWarnings("unused")
	private void endWithResult() {
		setResult(INPUT_SECCUSS);
		finish();
	}

	/**
	 * Only the left title image is handled; closing through it sets no result, so the caller sees
	 * RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			end();
			break;
		}
	}
}
