/*
 * Chat contact keyed by a username fixed at construction, with a changeable nickname and unread
 * message count for display.
 */
package com.privaria.cmdpatient.huanchart;

/**
 * 聊天联系人。username是环信用户名（"doctor"或"public"加id），或申请与通知、群聊两个入口。
 */
public class User {

	private String username;
	private String nick;
	private int unreadMsgCount;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
