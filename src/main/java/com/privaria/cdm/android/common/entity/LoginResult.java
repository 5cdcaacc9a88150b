/*
 * Login response filled by Gson; RestClient copies its id, sessionId and first_login into a new
 * Session.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 登录结果：用户id、会话id、是否第一次登录服务器
 */
public class LoginResult {
	private long id;
	private String sessionId;
	private boolean first_login;

	public long getId() {
		return id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public boolean isFirst_login() {
		return first_login;
	}
}
