/*
 * Small UI helpers that show a one-button alert, a toast, or a dialog offering to open the
 * wireless settings. Each one builds and shows its UI at once, so it must be called on the main
 * thread with a Context that can host a dialog, such as an Activity.
 */
package com.privaria.cdm.android.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 常用对话框和提示
 */
public class DialogUtils {

	/**
	 * 显示提示对话框
	 */
	public static void showAlert(Context context, String alert) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(alert)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 显示提示信息
	 */
	public static void showMessage(Context context, String msg, int duration) {
		// duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 网络不可用时提示打开网络设置
	 */
	public static void showNetSettingDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络设置")
				.setMessage("网络不可用，是否进行设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the system wireless settings screen; context is final so the click
						// listener can reach it.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
