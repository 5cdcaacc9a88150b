/*
 * Common base for the app's plain activities. onCreate locks portrait orientation, removes the
 * window title and registers the activity with PatientApp. Because subclasses call super.onCreate
 * before setContentView, the title feature is requested before the content is set, which is the
 * order Android requires. The class also offers resource lookups, toast and alert helpers that
 * delegate to DialogUtils, and a single progress dialog opened and closed in pairs.
 */
package com.privaria.cmdpatient.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.privaria.cdm.android.common.util.DialogUtils;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.utils.CommonUtils;

public class BaseActivity extends Activity {
	
	/**
	 * Null whenever no dialog is open; stopProgressDialog resets it to null.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSeting();
		
		//添加activity到管理者框架中
		PatientApp.getInstance().addActivity(this);
	}
	
	private void initSeting() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * 展示toast消息
	 * @param str
	 */
	public void showToast(Context context,String str)
	{
		if(!CommonUtils.isStringEmpty(str))
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 根据id在资源文件里获得字符串内容
	 * @param id
	 * @return
	 */
	public String getStringFromSrc(int id) {
		return getResources().getString(id);
	}
	
	/**
	 * 根据id获取资源文件里的图片
	 * @param id
	 * @return
	 */
	public Drawable getDrawableFromSrc(int id) {
		return getResources().getDrawable(id);
	}
	
	/**
	 * 根据id获取color资源文件里的颜色
	 * @param id
	 * @return
	 */
	public int getColorFromSrc(int id) {
		return getResources().getColor(id);
	}
	
	/**
	 * 跳转到其他页面
	 * @param cls
	 */
	public void toMainActivity(Class<?> cls)
	{
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}
	
	/**
	 * 显示网络设置dialog
	 */
	public void showNetSettingDialog() {
		DialogUtils.showNetSettingDialog(this);
	}
	
	/**
	 * 显示对话框
	 * @param alert
	 */
	public void showAlert(String alert) {
		DialogUtils.showAlert(this, alert);
	}
	
	/**
	 * 显示对话框
	 * @param alert
	 */
	public void showAlert(int alert) {
		// The resource id is resolved with getText and passed on as a String.
		showAlert(getText(alert).toString());
	}
	
	/**
	 * 开始加载状态,默认
	 */
	public void startProgressDialog() {
		startProgressDialog("获取中..");
	}
	
	/**
	 * 开始加载状态
	 * @param info
	 */
	public void startProgressDialog(String info) {
		// The message is set only when the dialog is created. Calling start("A") and then
		// start("B") before a stop keeps showing "A".
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(info);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}
	
	/**
	 * 关闭对话框
	 */
	protected void stopProgressDialog() {
		// Clearing the field lets the next start build a new dialog with its own message. A second
		// stop, or a stop without any start, does nothing.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 显示提示信息
	 * 
	 * @param id
	 *            消息内容的资源id
	 */
	public void ShowMessage(int id) {
		ShowMessage(getString(id), Toast.LENGTH_SHORT);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msg
	 *            消息内容
	 */
	public void ShowMessage(String msg) {
		ShowMessage(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msg
	 *            消息内容
	 * @param duration
	 *            显示时间
	 */
	public void ShowMessage(String msg, int duration) {
		DialogUtils.showMessage(this, msg, duration);
	}
}
