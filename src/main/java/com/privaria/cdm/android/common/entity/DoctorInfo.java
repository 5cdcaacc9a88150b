/*
 * Read-only doctor record that Gson fills by field name from the server's JSON, either singly or
 * as a list element from a filtered search; with no setters, its values arrive only through
 * deserialization.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 医生信息
 */
public class DoctorInfo {
	private long id;
	private String firstName;
	private int active;
	private String avatarUrl;
	private String organization;
	private String department;
	private String title;
	private String specialty;
	private String treateDisease;
	private String info;

	public long getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public int getActive() {
		return active;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getOrganization() {
		return organization;
	}

	public String getDepartment() {
		return department;
	}

	public String getTitle() {
		return title;
	}

	public String getSpecialty() {
		return specialty;
	}

	public String getTreateDisease() {
		return treateDisease;
	}

	public String getInfo() {
		return info;
	}
}
