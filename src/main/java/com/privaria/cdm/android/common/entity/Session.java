/*
 * Login session whose only mutable part is the first-login flag. RestClient builds one after a
 * successful login, with "public" as the user type and an empty user name. It reads sessionId and
 * userId from the session to set request headers.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 登录会话：用户id、会话id、用户类型、用户名、是否第一次登录服务器
 */
public class Session {
	private long userId;
	private String sessionId;
	private String userType;
	private String userName;
	private boolean fistLoginServer;

	public Session(long userId, String sessionId, String userType,
			String userName, boolean fistLoginServer) {
		this.userId = userId;
		this.sessionId = sessionId;
		this.userType = userType;
		this.userName = userName;
		this.fistLoginServer = fistLoginServer;
	}

	public long getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserType() {
		return userType;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isFistLoginServer() {
		return fistLoginServer;
	}

	public void setFistLoginServer(boolean fistLoginServer) {
		this.fistLoginServer = fistLoginServer;
	}
}
