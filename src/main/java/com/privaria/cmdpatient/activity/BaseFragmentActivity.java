/*
 * Fragment-capable counterpart of BaseActivity. It does the same portrait and no-title setup and
 * PatientApp registration, and offers a toast helper and resource lookups, but has no progress
 * dialog. On every resume it resets the chat SDK's notifier before calling super.onResume.
 */
package com.privaria.cmdpatient.activity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.huanchart.HXSDKHelper;
import com.privaria.cmdpatient.utils.CommonUtils;

public class BaseFragmentActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSeting();
		
		//添加activity到管理者框架中
		PatientApp.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		//onresume时，取消notification显示
		HXSDKHelper.getInstance().getNotifier().reset();
		
		super.onResume();
	}
	
	private void initSeting() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * 展示toast消息
	 * @param str
	 */
	public void showToast(String str)
	{
		// Empty strings are skipped, so no blank toast appears; the toast uses this activity as
		// its context.
		if(!CommonUtils.isStringEmpty(str))
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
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
}
