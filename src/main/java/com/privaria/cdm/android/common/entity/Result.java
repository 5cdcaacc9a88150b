/*
 * Minimal reply body; Gson fills its public id directly, and many write calls in RestClient parse
 * into it.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 服务器操作结果，id为操作对象的id
 */
public class Result {
	public long id;
}
