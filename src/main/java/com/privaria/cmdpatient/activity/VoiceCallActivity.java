/*
 * Empty voice-call screen; onCreate defers to the base class without any layout.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;

/**
 * 语音通话
 * 
 */
public class VoiceCallActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
