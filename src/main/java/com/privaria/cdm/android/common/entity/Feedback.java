/*
 * Feedback form that RestClient turns into JSON with Gson and posts; it has setters but no
 * getters, so its fields are read only by that serialization.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 意见反馈
 */
public class Feedback {
	/**
	 * Value for userType when the sender is a patient.
	 */
	public static final String USER_TYPE_PATIENT = "patient";

	private String name;
	private String contact;
	private String userType;
	private String subject;
	private String feedback;

	public void setName(String name) {
		this.name = name;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
