/*
 * Shows a two-item dialog that starts either a gallery pick with request code 1 or a camera
 * capture with request code 2, which writes to TEMPPATH. The calling activity receives the result
 * in onActivityResult and must tell the two cases apart by that request code.
 */
package com.privaria.cmdpatient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选择头像的对话框：相册返回请求码1，拍照返回请求码2（照片保存在TEMPPATH）
 */
public class DialogManger {

	/** 拍照时照片的保存路径 */
	public static final String TEMPPATH = CommonUtils.sdCardPath()
			+ "/cdmpatient/head_temp.jpg";

	public static void showHeadPickedDialog(final Activity activity) {
		final String items[] = { "从相册选择", "拍照" };
		new AlertDialog.Builder(activity).setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the index of the tapped entry in items, so 0 is the gallery
						// entry and any other value is the camera.
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							activity.startActivityForResult(intent, 1);
						} else {
							File file = new File(TEMPPATH);
							// The folder is created first so the camera has a directory to write
							// the file into.
							file.getParentFile().mkdirs();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(intent, 2);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
