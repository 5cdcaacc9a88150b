/*
 * Shows the terms-of-service screen: a fixed title over a text view filled from a string resource,
 * with the title's right icon hidden.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cmdpatient.R;

/****
 * 服务条款
 * 
 * */
public class DealActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView left;
	private ImageView right;
	private TextView title;
	private TextView deal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal);
		initTitle();
		initContent();
	}

	// 顶栏初始化
	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		right.setVisibility(View.GONE);
		title.setText(getStringFromSrc(R.string.register_user_dl));
		left.setOnClickListener(this);
	}

	// 主体初始化
	private void initContent() {
		deal = (TextView) findViewById(R.id.deal_content);
		// getText returns the resource as styled text, so any markup in the string resource is
		// kept.
		deal.setText(getText(R.string.deal));
	}

	private void back() {
		finish();
	}

	/**
	 * Only the back arrow registers this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		back();
	}

}
