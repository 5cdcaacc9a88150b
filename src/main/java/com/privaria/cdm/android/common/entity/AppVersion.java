/*
 * Holds a version code and a download URL behind getters; nothing in this class assigns them.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 应用最新版本：版本号和下载地址
 */
public class AppVersion {
	private int versionCode;
	private String url;

	public int getVersionCode() {
		return versionCode;
	}

	public String getUrl() {
		return url;
	}
}
