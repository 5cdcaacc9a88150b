/*
 * Shows the about screen. The title bar keeps only its back arrow, which closes the screen, and a
 * terms link opens DealActivity; both clicks go to the one onClick switch. The installed version
 * name is appended to the version text, and the test-build label is hidden when
 * RestClient.isProductMode is set.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cmdpatient.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView left;
	private ImageView right;
	private TextView title;

	private TextView deal;//使用条款
	private TextView vision;//版本
	private TextView isdev;//是否是测试版本
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		initTitle();
		initContent();
	}
	
	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		
		right.setVisibility(View.GONE);
		title.setText(getStringFromSrc(R.string.about_us_about_us));
		left.setOnClickListener(this);
	}
	
	private void initContent() {
		deal = (TextView) findViewById(R.id.about_us_deal);
		vision = (TextView) findViewById(R.id.about_us_vision);
		isdev = (TextView) findViewById(R.id.about_us_isdev);
		// The test-build label is hidden only in product mode; in any other mode it keeps the
		// visibility the layout gives it.
		if(RestClient.isProductMode)//开发者模式不开启
			isdev.setVisibility(View.GONE);
		
		deal.setOnClickListener(this);
		
		// Appending keeps the text the layout already puts in the view and adds the version after
		// it.
		vision.append(getVision());
	}
	
	/**
	 * Looks up this app's own package with flags 0 and returns its versionName; if the package
	 * name is not found it prints the stack trace and returns null.
	 */
	private String getVision() {
		PackageManager manager = getPackageManager();
		String version = null;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	private void toAnotherActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}
	
	private void end() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.title_left:
			{
				end();
				break;
			}
			case R.id.about_us_deal:
			{
				toAnotherActivity(DealActivity.class);
				break;
			}
		}
	}
}
