/*
 * Account credentials serialized to JSON for login and for password changes. The two-argument
 * constructor leaves id at 0 and the other strings null, while the six-argument one also carries
 * the old password, the phone number and the PIN. oldPassword has no getter, so it reaches the
 * server only through Gson's serialization of the field.
 */
package com.privaria.cdm.android.common.entity;

import com.privaria.cmdpatient.model.BaseModel;

/**
 * 登录、修改密码、找回密码时发送的账号信息
 */
public class PatientSecure extends BaseModel {
	private long id;
	private String username;
	private String password;
	private String oldPassword;
	private String phonecell;
	private String pin;

	public PatientSecure(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * 新密码在旧密码之前
	 */
	public PatientSecure(long id, String username, String password,
			String oldPassword, String phonecell, String pin) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.oldPassword = oldPassword;
		this.phonecell = phonecell;
		this.pin = pin;
	}

	public long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getPhonecell() {
		return phonecell;
	}

	public String getPin() {
		return pin;
	}
}
