/*
 * Reads and writes a few settings in a private SharedPreferences file of its own, through the
 * application context kept by BaseDataManager.
 */
package com.privaria.cdm.android.common.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：上次登录的用户名、第一次登录时间、上次同步时间
 */
public class ConfigurationManager extends BaseDataManager {

	private static final String PREFS_NAME = "cdm_configuration";
	private static ConfigurationManager instance;

	private ConfigurationManager() {
	}

	public static synchronized ConfigurationManager getInstance(Context context) {
		appContext(context);
		if (instance == null) {
			instance = new ConfigurationManager();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void SetLastLoginUserName(String userName) {
		// commit writes synchronously on the calling thread, and its success result is dropped.
		prefs().edit().putString("last_login_user_name", userName).commit();
	}

	public void SetFirstLoginTime(String time) {
		// The time is stored as the caller's string and is never parsed.
		prefs().edit().putString("first_login_time", time).commit();
	}

	/**
	 * 上次同步时服务器的时间（毫秒），从未同步时为0
	 */
	public long GetLastSyncTime() {
		return prefs().getLong("last_sync_time", 0);
	}

	/**
	 * Stored as a long; GetLastSyncTime returns 0 until this has been called.
	 */
	public void SetLastSyncTime(long time) {
		prefs().edit().putLong("last_sync_time", time).commit();
	}
}
