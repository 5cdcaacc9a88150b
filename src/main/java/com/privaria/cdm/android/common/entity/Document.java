/*
 * Holds the MIME type string for a JPEG image upload.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 上传的文档（图片）
 */
public class Document {
	public static class MimeType {
		public static final String IMAGE_JPEG = "image/jpeg";
	}
}
