/*
 * Plain holder for one friend request: local row id, sender, reason, time and handling status,
 * plus a display name and avatar that are filled in separately.
 */
package com.privaria.cmdpatient.huanchart;

/**
 * 好友申请。from是申请人的环信用户名，bkwpName和bkwpAv是从本地数据库找到的名字和头像。
 */
public class InviteMessage {

	/**
	 * InviteMessgeDao stores the ordinal(), so reordering or inserting constants changes the
	 * meaning of rows that are already saved.
	 */
	public enum Status {
		/** 收到申请，未处理 */
		BEINVITEED,
		/** 已同意 */
		AGREED
	}

	/**
	 * Set from the row id returned by insert, which SQLiteDatabase reports as -1 when the insert
	 * fails.
	 */
	private int id;
	private String from;
	private String reason;
	private long time;
	private Status status;
	private String bkwpName;
	private String bkwpAv;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getBkwpName() {
		return bkwpName;
	}

	public void setBkwpName(String bkwpName) {
		this.bkwpName = bkwpName;
	}

	public String getBkwpAv() {
		return bkwpAv;
	}

	public void setBkwpAv(String bkwpAv) {
		this.bkwpAv = bkwpAv;
	}
}
