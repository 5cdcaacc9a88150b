/*
 * Keeps one process-wide helper that stores the chat login name and password in a private
 * preferences file and drives login and logout through EMChatManager. onInit must run before
 * anything else, because it stores the application context that every preference read and write
 * goes through. It then builds the notifier and registers listeners before any automatic login.
 * Credentials count as saved only when both values are present, and logout clears both, so
 * isLogined returns false afterwards.
 */
package com.privaria.cmdpatient.huanchart;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信的初始化、保存的登录信息和登出。唯一的实例是DemoHXSDKHelper，PatientApp启动时调用onInit。
 */
public abstract class HXSDKHelper {

	private static final String PREF_NAME = "hx_login";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "pwd";

	private static HXSDKHelper me;

	protected Context appContext;
	private HXNotifier notifier;

	/**
	 * Synchronized so that two threads making the first call at the same moment still create only
	 * one instance.
	 */
	public static synchronized HXSDKHelper getInstance() {
		if (me == null)
			me = new DemoHXSDKHelper();
		return me;
	}

	/**
	 * 注册监听；保存了登录信息时自动登录环信
	 */
	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext();
		notifier = new HXNotifier(appContext);
		initListener();
		// Login is passed a null callback, so its result is not reported back here.
		if (isLogined())
			EMChatManager.getInstance().login(getHXId(), getPassword(), null);
	}

	protected abstract void initListener();

	public HXNotifier getNotifier() {
		return notifier;
	}

	public boolean isLogined() {
		return getHXId() != null && getPassword() != null;
	}

	public String getHXId() {
		return prefs().getString(PREF_USERNAME, null);
	}

	public void setHXId(String hxId) {
		prefs().edit().putString(PREF_USERNAME, hxId).commit();
	}

	public String getPassword() {
		return prefs().getString(PREF_PASSWORD, null);
	}

	public void setPassword(String password) {
		prefs().edit().putString(PREF_PASSWORD, password).commit();
	}

	/**
	 * 登出环信并清除保存的登录信息
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		setHXId(null);
		setPassword(null);
		if (callback != null)
			callback.onSuccess();
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
