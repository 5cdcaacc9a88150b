/*
 * Registration payload that RestClient.registerPatientUser serializes to JSON and posts.
 */
package com.privaria.cdm.android.common.entity;

import com.privaria.cmdpatient.model.BaseModel;

/**
 * 注册信息：手机号、密码、验证码
 */
public class PatientBase extends BaseModel {
	private String username;
	private String password;
	private String pin;

	/**
	 * All three values are fixed at construction; the class has no setters.
	 */
	public PatientBase(String username, String password, String pin) {
		this.username = username;
		this.password = password;
		this.pin = pin;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getPin() {
		return pin;
	}
}
