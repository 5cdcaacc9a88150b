/*
 * Empty video-call screen: onCreate only calls the base class and sets no layout.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;

/**
 * 视频通话
 * 
 */
public class VideoCallActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
