/*
 * Full-screen launch page that waits about LOAD_TIME while a background task decides the next
 * screen. The task returns UNLOGINED, after a flat wait, when the app reports no login, a first
 * server login, or a chat helper that is not logged in. Otherwise it loads chat groups and
 * conversations and pads the wait up to LOAD_TIME before returning LOGINED. onPostExecute then
 * opens MainActivity or LoginActivity on the main thread and finishes the splash.
 */
package com.privaria.cmdpatient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.huanchart.DemoHXSDKHelper;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

/**
 * @ClassName: SplashActivity
 * @Description: 过渡页面
 */
public class SplashActivity extends BaseActivity {

	private static final int LOGINED = 1;
	private static final int UNLOGINED = -1;
	/**
	 * Minimum splash duration in milliseconds.
	 */
	private static final long LOAD_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the layout is set, so the first frame already hides the status bar.
		fullScreen();
		setContentView(R.layout.splash);
		startLoading();
	}

	private void startLoading() {
		SplashTask splashTask = new SplashTask();
		splashTask.execute();
	}

	private void toAnotherLogin(Class<?> c) {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, c);
		startActivity(intent);
		// Finishing drops the splash from the back stack, so back from the next screen does not
		// return here.
		this.finish();
	}

	private void fullScreen() {
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Only called from doInBackground, so this loading runs on the AsyncTask worker thread.
	 */
	private void loadAllChat() {
		EMGroupManager.getInstance().loadAllGroups();
		EMChatManager.getInstance().loadAllConversations();
	}

	class SplashTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			long startTime = CommonUtils.getSysMillistime();
			// Either condition skips chat loading entirely and routes to the login screen.
			if (!PatientApp.getInstance().isLogin()
					|| PatientApp.getInstance().isFirstLoginServer()) {
				try {
					Thread.sleep(LOAD_TIME);
				} catch (InterruptedException e) {
					// An interrupted sleep is only logged; the result is still returned, just
					// earlier.
					e.printStackTrace();
				}
				return UNLOGINED;
			}
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				loadAllChat();
				// Example: if loadAllChat takes 500 ms, costTime is 500 and the thread sleeps 1500
				// more, for 2000 total; at 2000 ms or more there is no extra wait.
				long costTime = CommonUtils.getSysMillistime() - startTime;
				if (costTime<LOAD_TIME) {
					try {
						Thread.sleep(LOAD_TIME-costTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return LOGINED;
			} else {

				try {
					Thread.sleep(LOAD_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return UNLOGINED;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case LOGINED:
				toAnotherLogin(MainActivity.class);
				break;
			case UNLOGINED:
				toAnotherLogin(LoginActivity.class);
				break;
			default:
				showAlert("未知错误！");
				break;
			}
			super.onPostExecute(result);
		}
	}
}
