/*
 * Stores the login session as separate keys in a private preferences file, and getSession rebuilds
 * a Session object from them on each call. The presence of the user_id key alone marks a logged-in
 * state, so clearSession ends the session by wiping the whole file.
 */
package com.privaria.cdm.android.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.cdm.android.common.entity.Session;

/**
 * 登录会话，保存在SharedPreferences中
 */
public class SessionManager extends BaseDataManager {

	private static final String PREFS_NAME = "cdm_session";
	private static SessionManager instance;

	private SessionManager() {
	}

	public static synchronized SessionManager getInstance(Context context) {
		appContext(context);
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 当前会话，未登录时为null
	 */
	public Session getSession() {
		SharedPreferences sp = prefs();
		// A missing user_id means no saved session; the other keys fall back to null or false when
		// they are absent.
		if (!sp.contains("user_id")) {
			return null;
		}
		return new Session(sp.getLong("user_id", -1), sp.getString("session_id", null),
				sp.getString("user_type", null), sp.getString("user_name", null),
				sp.getBoolean("fist_login_server", false));
	}

	public void saveSession(Session session) {
		// All fields are written in a single commit, which applies them together.
		prefs().edit().putLong("user_id", session.getUserId())
				.putString("session_id", session.getSessionId())
				.putString("user_type", session.getUserType())
				.putString("user_name", session.getUserName())
				.putBoolean("fist_login_server", session.isFistLoginServer())
				.commit();
	}

	public void clearSession() {
		prefs().edit().clear().commit();
	}
}
