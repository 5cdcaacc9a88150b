/*
 * Holds an avatar URL behind a read-only getter.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 上传头像后服务器返回的头像地址
 */
public class AvatarImageUrl {
	private String url;

	public String getUrl() {
		return url;
	}
}
