/*
 * Application subclass that publishes itself as a static instance, sets up the session store and
 * the chat SDK helper at startup, and keeps DataConfig.isNetVisible in step with connectivity
 * broadcasts. Each connectivity change is forwarded to MainActivity when one is showing. It also
 * keeps a list of activities that callers register, so they can all be finished at once. Login
 * state is wrapped around SessionManager, and the chat account name and password around
 * DemoHXSDKHelper.
 */
package com.privaria.cmdpatient;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privaria.cdm.android.common.data.SessionManager;
import com.privaria.cdm.android.common.entity.Session;
import com.privaria.cmdpatient.activity.MainActivity;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.huanchart.DemoHXSDKHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：管理activity、登录状态、环信初始化和网络状态
 */
public class PatientApp extends Application {

	/**
	 * Set in onCreate; null until the Application has been created.
	 */
	private static PatientApp instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static PatientApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 数据层以应用的context初始化
		SessionManager.getInstance(this);
		// 初始化环信SDK
		DemoHXSDKHelper.getInstance().onInit(this);
		// 网络状态
		DataConfig.isNetVisible = isNetConnected();
		// The flag is seeded just above, so it holds a value before any broadcast arrives. This
		// class never unregisters the receiver.
		registerReceiver(netReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the active network instead of reading the intent extras. The shared flag is
			// updated before MainActivity is told, because its handler relies on the flag being
			// current.
			boolean connected = isNetConnected();
			DataConfig.isNetVisible = connected;
			MainActivity main = MainActivity.getInstance();
			if (main != null)
				main.onNetStateChanged(connected);
		}
	};

	/**
	 * 当前是否有可用网络
	 */
	private boolean isNetConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network (null) counts as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 添加activity到管理者框架中
	 */
	public void addActivity(Activity activity) {
		// Activities are held until finishAllActivity; nothing checks for duplicates before
		// adding.
		activityList.add(activity);
	}

	/**
	 * 关闭所有activity
	 */
	public void finishAllActivity() {
		// Skips activities that are already finishing, then clears the list so a later call starts
		// empty.
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 保存登录信息
	 */
	public void Login(Session session) {
		SessionManager.getInstance(this).saveSession(session);
	}

	/**
	 * 退出登录，清除登录信息
	 */
	public void Logout() {
		SessionManager.getInstance(this).clearSession();
	}

	public boolean isLogin() {
		// Logged in means a session is stored; after Logout clears it, this returns false.
		return SessionManager.getInstance(this).getSession() != null;
	}

	/**
	 * 是否第一次登录服务器（资料尚未填写）
	 */
	public boolean isFirstLoginServer() {
		Session session = SessionManager.getInstance(this).getSession();
		// False when no session exists, so a logged-out user never counts as a first login.
		return session != null && session.isFistLoginServer();
	}

	/**
	 * 环信用户名
	 */
	public String getUserName() {
		return DemoHXSDKHelper.getInstance().getHXId();
	}

	public void setUserName(String username) {
		DemoHXSDKHelper.getInstance().setHXId(username);
	}

	public void setPassword(String pwd) {
		DemoHXSDKHelper.getInstance().setPassword(pwd);
	}
}
