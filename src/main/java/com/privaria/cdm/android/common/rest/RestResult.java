/*
 * Value object returned by RestClient. On success, either restEntity or restList holds the parsed
 * body and the other is null. On failure, both are null and msgID points at the message to show.
 */
package com.privaria.cdm.android.common.rest;

import java.util.List;

/**
 * 服务器调用的结果：是否成功、返回的实体或列表、提示信息的字符串资源id
 */
public class RestResult {
	private boolean result;
	private Object restEntity;
	private List<?> restList;
	private int msgID;

	public RestResult(boolean result, Object restEntity, List<?> restList, int msgID) {
		this.result = result;
		this.restEntity = restEntity;
		this.restList = restList;
		this.msgID = msgID;
	}

	public boolean getResult() {
		return result;
	}

	public Object getRestEntity() {
		return restEntity;
	}

	public List<?> getRestList() {
		return restList;
	}

	/**
	 * 提示信息的字符串资源id（com.privaria.cdm.android.common.R.string）
	 */
	public int getMsgID() {
		return msgID;
	}
}
