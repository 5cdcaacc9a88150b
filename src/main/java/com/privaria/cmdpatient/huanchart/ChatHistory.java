/*
 * Plain holder pairing a chat conversation with the peer's name and avatar. A null or empty name
 * makes ChatAllHistoryAdapter show the conversation's username instead.
 */
package com.privaria.cmdpatient.huanchart;

import com.easemob.chat.EMConversation;

/**
 * 会话列表的一项：会话和从本地数据库找到的对方名字、头像。
 */
public class ChatHistory {

	private EMConversation conversation;
	private String name;
	private String avatar;

	public EMConversation getConversation() {
		return conversation;
	}

	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
