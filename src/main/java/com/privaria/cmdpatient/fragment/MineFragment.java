/*
 * Builds the personal-center screen, which shows the patient's username, avatar and last sync
 * time, and sends taps on its seven rows to another activity, an SMS composer, a two-way data sync
 * or an app version check. The sync and the version check each run as an AsyncTask: network work
 * happens in doInBackground, and the dialogs and toasts are shown from onPostExecute on the UI
 * thread. mLastSyncTime is shared state. updateTime() loads it from ConfigurationManager, the sync
 * uses it as the starting point for downloads, and it is saved back only after a fully successful
 * sync. onResume reloads the profile and avatar every time the fragment comes back.
 */
package com.privaria.cmdpatient.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.BaseDataEntity;
import com.privaria.cdm.android.common.data.ConfigurationManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.sync.SyncManager;
import com.privaria.cdm.android.common.entity.AppVersion;
import com.privaria.cdm.android.common.entity.BaseEntity;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.AboutUsActivity;
import com.privaria.cmdpatient.activity.ChangePswActivity;
import com.privaria.cmdpatient.activity.FeedbackActivity;
import com.privaria.cmdpatient.activity.PersonInforActivity;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.privaria.cmdpatient.widget.CircleImageView;

import java.util.Date;
import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener{

	
	private CircleImageView head;
	private TextView personid;
	private FrameLayout infor;
	private FrameLayout resetPsw;
	private FrameLayout backUp;
	private FrameLayout recomend;
	private FrameLayout checkUp;
	private FrameLayout feedBack;
	private FrameLayout aboutUs;
	private ImageLoader imageLoader;
	
	private PatientFull patient = PatientDataManager.getInstance(getActivity()).GetPatientProfile();
	
	
	/**
	 * Epoch milliseconds (it is fed to Date.setTime); 0 means no sync has been recorded.
	 */
	private long mLastSyncTime = 0;
	
    private TextView updateTime;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.person_center, null);
		initview(view);
		return view;
		
	}
	
	/**
	 * Looks up the installed versionCode and queries the server for the latest Android version off
	 * the main thread, then hands the result to handleCheckVersion on the UI thread.
	 */
	private class GetLastVersionTask extends AsyncTask<String, String, RestResult>{

		@Override
		protected RestResult doInBackground(String... params) {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {				
				e.printStackTrace();
			}
			
			int code = info.versionCode;
			
			// The server's answer comes back as a RestResult whose entity is read as an
			// AppVersion.
			return RestClient.getPatientLatestAndroidAppVersion(code);
		}
		
		protected void onPostExecute(RestResult restResult){
			handleCheckVersion(restResult);
		}
		
	}
	
	/**
	 * Does nothing at all when getResult() is false. Otherwise it compares versionCodes: installed
	 * 12 against server 13 opens the upgrade dialog, while 13 against 13 (or a lower server code)
	 * only shows the up-to-date toast.
	 */
	private void handleCheckVersion(RestResult restResult){
		if(restResult.getResult()){
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = null;
			try {
				info= manager.getPackageInfo(getActivity().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			int code = info.versionCode;
			AppVersion lastVersion = (AppVersion) restResult.getRestEntity();
			if(lastVersion.getVersionCode()>code){
				
				// Declared final so the anonymous positive-button listener can capture it.
				final String newUrl = lastVersion.getUrl();
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新应用！")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {					
						// An ACTION_VIEW intent lets the system choose an app that can open the
						// download URL.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(newUrl));
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				});
				alert.create().show();
				
			}else{
				showToast("已是最新版本");
			}
		
			
		}
	}
		
	/**
	 * Every row uses this fragment as its listener, and onClick tells them apart by view id. The
	 * final updateTime() call fills in the sync label as soon as the view exists.
	 */
	private void initview(View view){

		head = (CircleImageView) view.findViewById(R.id.profile_image);
		personid = (TextView) view.findViewById(R.id.person_center_id);
		personid.setText("ID:"+patient.getUsername());
		infor = (FrameLayout) view.findViewById(R.id.person_center_infor);
		resetPsw = (FrameLayout) view.findViewById(R.id.person_center_reset_psw);
		backUp = (FrameLayout) view.findViewById(R.id.person_center_backup);
		recomend = (FrameLayout) view.findViewById(R.id.person_center_recomend);
		checkUp= (FrameLayout) view.findViewById(R.id.person_center_check_up);
		feedBack = (FrameLayout) view.findViewById(R.id.person_center_feedback);
		aboutUs = (FrameLayout) view.findViewById(R.id.person_center_aboutus);
		infor.setOnClickListener(this);
		resetPsw.setOnClickListener(this);
		backUp.setOnClickListener(this);
		recomend.setOnClickListener(this);
		checkUp.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		
		updateTime = (TextView) view.findViewById(R.id.person_center_updatetime);
		updateTime();
	}
	
	
	
	private void toAnotherActivity(Class<?> targetClass){
		Intent intent = new Intent();
		intent.setClass(getActivity(), targetClass);
		startActivity(intent);
	}
	
	/**
	 * An "smsto:" URI with no number opens the SMS composer with the body taken from resources, so
	 * the user picks the recipient.
	 */
	private void toMsgActivity(){
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
		intent.putExtra("sms_body", this.getStringFromSrc(R.string.person_center_msg));
		startActivity(intent);
	}

	/**
	 * Re-reads the stored profile each time the fragment resumes. The avatar is loaded only when
	 * its URL is non-null; otherwise the head view keeps whatever it already shows.
	 */
	@Override
	public void onResume() {
		patient = PatientDataManager.getInstance(getActivity()).GetPatientProfile();
		if(patient.getAvatarUrl() != null){
		imageLoader = new ImageLoader(getActivity(),R.drawable.person_center_title_head,70);
		imageLoader.DisplayImage(patient.getAvatarUrl(), head);
		}
		updateTime();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_center_infor:
			toAnotherActivity(PersonInforActivity.class);
			break;
        case R.id.person_center_reset_psw:
        	toAnotherActivity(ChangePswActivity.class);
			break;
        case R.id.person_center_backup:
        	syn();
			break;
        case R.id.person_center_recomend:
        	toMsgActivity();
        	break;
        case R.id.person_center_check_up:
        	chekupdate();
			break;
        case R.id.person_center_feedback:
        	toAnotherActivity(FeedbackActivity.class);
			break;
        case R.id.person_center_aboutus:
        	toAnotherActivity(AboutUsActivity.class);
			break;
		
		default:
			break;
		}

	}

	
	/**
	 * Written by SyncDataTask.doInBackground and read in its onPostExecute. The success count is
	 * reset at the start of every run, but the total is set only when the server list is non-null.
	 */
	private int mSyncTotalCount = 0;
	private int mSyncSuccessCount = 0;
	
	
	/**
	 * Gated on the DataConfig.isNetVisible flag; when it is false no task starts and only a toast
	 * is shown.
	 */
	private void syn(){
		if(DataConfig.isNetVisible){
			new SyncDataTask().execute();
		}else{
			showToast(getStringFromSrc(R.string.net_is_not_visiable));
		}
		
	}
	
	/**
	 * Overwrites mLastSyncTime with the persisted value, then shows either the never-synced text
	 * or the time formatted as "MM-dd HH:mm", e.g. "03-15 14:20".
	 */
	private void updateTime(){
		mLastSyncTime = ConfigurationManager.getInstance(getActivity()).GetLastSyncTime();
		if (mLastSyncTime==0) {
			updateTime.setText("您还没有同步过数据");
		}else {
			Date date = new Date();
			date.setTime(mLastSyncTime);
			updateTime.setText("上次同步时间:"+CommonUtils.getFromLong(mLastSyncTime, "MM-dd HH:mm"));
		}
		System.out.println(mLastSyncTime+"sssssssssssssssssssssssssssssss");
	}
	
	
	/**
	 * Downloads server changes first and uploads local changes second. It returns true only when
	 * the server list is null, which onPostExecute reports as a network failure.
	 */
	class SyncDataTask extends AsyncTask<String, String, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog("同步中...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isNetError = false;
			
				mSyncSuccessCount = 0;
				SyncManager syncService = new SyncManager(getActivity());
				//列出服务器上的最新需要同步的数据
				List<BaseEntity> downSyncDataList = syncService.GetLatestSyncData(mLastSyncTime);
				if (downSyncDataList != null) {
					//本地需要同步的数据
					List<BaseDataEntity> upSyncDataList = syncService.GetLocalUnSyncData();
					// The total counts both directions; for example, 3 downloads plus 2 uploads
					// gives 5.
					mSyncTotalCount = downSyncDataList.size()+upSyncDataList.size();
					
					// Stops at the first download that fails, so the count holds only the leading
					// successes.
					for (int i = 0; i < downSyncDataList.size(); i++) {
						if (syncService.Sync2Local(downSyncDataList.get(i))) {
							mSyncSuccessCount++;
						}else {
							break;
						}
					}
					
					// Uploads run only when every download succeeded. With 2 of 3 downloads done,
					// nothing is uploaded and the result is 2 of 5.
					if (mSyncSuccessCount==downSyncDataList.size()) {
                        for (int i = 0; i < upSyncDataList.size(); i++) {
							if(syncService.Sync2Server(upSyncDataList.get(i)))
							{
								mSyncSuccessCount++;
							}else {
								break;
							}
						}
					}
					
					// The time advances only when something was synced and everything succeeded; a
					// server time of 0 leaves the old value in place.
					if (mSyncTotalCount>0 && mSyncSuccessCount==mSyncTotalCount) {
						long synctime = syncService.GetLastSyncTime();
						if (synctime != 0) {
							mLastSyncTime = synctime; 
						}
					}
					
					// Local data is refreshed even after a partial sync, as long as at least one
					// item went through.
					if (mSyncSuccessCount > 0) {
						syncService.RefreshAllData();
					}
				}else {
					isNetError = true;
				}
			
			return isNetError;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			stopProgressDialog();
			if (result) {
				showToast("同步失败，请检查网络是否正常连接！");
			}else {
				if (mSyncTotalCount==0) {
					showToast("没有数据需要同步！");
				}else if (mSyncSuccessCount==mSyncTotalCount) {
					ConfigurationManager.getInstance(getActivity()).SetLastSyncTime(mLastSyncTime);
					showToast("同步成功！");
				}else {
					showToast("同步过程中出现错误，当前已成功同步"+mSyncSuccessCount+"条数据！");
				}
			}
			
			updateTime();
			super.onPostExecute(result);
		}
		
	}

	/*
	 * 实时更新上次同步时间
	 */
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshes the sync label whenever the fragment becomes visible again.
		if (!hidden) {
			System.out.println("ssssss更新le .....................");
			updateTime();
		}
		super.onHiddenChanged(hidden);
	}

	private void chekupdate(){
		new GetLastVersionTask().execute();
	}
	
	
}
