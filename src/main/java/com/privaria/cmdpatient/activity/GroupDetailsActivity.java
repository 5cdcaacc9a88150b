/*
 * Bare activity that only runs BaseActivity's onCreate and sets no layout of its own.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;

public class GroupDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
