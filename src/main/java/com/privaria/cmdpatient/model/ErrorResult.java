/*
 * Server error code and message, exposed through getters only.
 */
package com.privaria.cmdpatient.model;

/**
 * 服务器返回的错误信息：错误码和说明
 */
public class ErrorResult extends BaseModel {
	private long code;
	private String message;

	public long getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
