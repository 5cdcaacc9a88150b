/*
 * Title and button handling for a screen that changes a person's length or weight, chosen by the
 * integer extra under the key "tag". A tag of 2 selects length with unit M, and 3 selects weight
 * with unit Kg. initTitle reads that extra and sets the title from title(), while cancel, save and
 * the back image are routed through onClick.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cmdpatient.R;

public class ChangePersonMsgActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView left;
	private ImageView right;
	private TextView title;
	private TextView cancel;
	private TextView save;
	/**
	 * Value of the "tag" extra; it is 0 when the extra is missing, which matches neither
	 * LENGTH_TAG nor WEIGHT_TAG.
	 */
	private int tag;

	private static final String TAG = "tag";
	private static final int REASULT_CODE = 5;
	private static final int LENGTH_TAG = 2;
	private static final int WEIGHT_TAG = 3;
	

	private TextView unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initTitle() {
		// tag is read before title() runs, because title() switches on it.
		tag = getIntent().getIntExtra(TAG, 0);
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		right.setVisibility(View.GONE);
		title.setText(title());
		left.setOnClickListener(this);
	}

	@SuppressWarnings("unused")
	private void initContent() {

		cancel = (TextView) findViewById(R.id.msg_item_cancel);
		save = (TextView) findViewById(R.id.msg_item_save);

		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	private void initPick(int tag) {
	}

	private void end() {
		finish();
	}

	private void endWithResult() {
	}

	/**
	 * Returns the title string for tag and, as a side effect, sets the unit label; any tag other
	 * than 2 or 3 returns null and leaves the unit untouched.
	 */
	private String title() {
		String title = null;
		switch (tag) {
		case LENGTH_TAG:
			unit.setText("M");
			title = getStringFromSrc(R.string.person_infor_length);
			break;
		case WEIGHT_TAG:
			unit.setText("Kg");
			title = getStringFromSrc(R.string.person_infor_weight);
			break;
		default:
			break;
		}
		return title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel and the back image finish without a result, while save goes through
		// endWithResult.
		case R.id.msg_item_cancel:
		case R.id.title_left:
			end();
			break;
		case R.id.msg_item_save:
			endWithResult();
			break;
		}
	}

}
