/*
 * Base fragment for the main-screen fragments, with helpers for toasts, resource lookups and a
 * single reusable progress dialog.
 */
package com.privaria.cmdpatient.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.privaria.cmdpatient.utils.CommonUtils;

/**
 * 主界面各fragment的基类
 */
public class BaseFragment extends Fragment {

	private ProgressDialog progressDialog = null;

	/**
	 * 展示toast消息
	 * @param str
	 */
	public void showToast(String str) {
		// Null or empty text shows nothing.
		if (!CommonUtils.isStringEmpty(str))
			Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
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
	 * 开始加载状态
	 * @param info
	 */
	public void startProgressDialog(String info) {
		// The dialog is built once, with the first message passed in. Later calls reuse it while
		// it exists, so a different info text only takes effect after stopProgressDialog discards
		// it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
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
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Dropping the reference lets the next start build a fresh dialog for the current
			// activity.
			progressDialog = null;
		}
	}
}
