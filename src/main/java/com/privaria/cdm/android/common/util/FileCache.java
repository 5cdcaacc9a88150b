/*
 * Process-wide singleton that maps image URLs, and the avatar upload, to files in one directory on
 * external storage.
 */
package com.privaria.cdm.android.common.util;

import android.os.Environment;

import java.io.File;

/**
 * 图片的文件缓存，放在SD卡的cdmpatient目录下
 */
public class FileCache {

	private static FileCache instance;
	private File cacheDir;

	private FileCache() {
		cacheDir = new File(Environment.getExternalStorageDirectory(),
				"cdmpatient/cache");
	}

	private File getCacheDir() {
		// The directory is created again on each access if it is missing, so paths still work
		// after the folder is deleted.
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDir;
	}

	public static synchronized FileCache getInstance() {
		if (instance == null)
			instance = new FileCache();
		return instance;
	}

	/**
	 * 网络图片对应的缓存文件
	 */
	public File getFile(String url) {
		// The file name is the decimal hashCode of the URL and may start with a minus sign; the
		// same URL always maps to the same file.
		return new File(getCacheDir(), String.valueOf(url.hashCode()));
	}

	/**
	 * 上传头像时使用的临时文件
	 */
	public String getHeadImagePath() {
		return new File(getCacheDir(), "head.jpg").getPath();
	}
}
