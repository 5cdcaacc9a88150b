/*
 * Lets the user pick systolic, diastolic and pulse values from three wheels holding 40 to 180,
 * then saves them as a new record for the current patient. The wheels start at the first stored
 * record after sorting, or at fixed defaults. When DataConfig.isNetVisible is set, saving runs
 * SyncDataTask, which pulls server changes, pushes unsynced local data and shows a progress
 * dialog; the activity then finishes from its onPostExecute. Otherwise it finishes right after the
 * local save with result INPUT_SECCUSS.
 */
package com.privaria.cmdpatient.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.BaseDataEntity;
import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.data.BloodPressureDataManager;
import com.privaria.cdm.android.common.data.ConfigurationManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.sync.SyncManager;
import com.privaria.cdm.android.common.entity.BaseEntity;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.privaria.cmdpatient.widget.wheel.ArrayWheelAdapter;
import com.privaria.cmdpatient.widget.wheel.WheelView;

import java.util.Collections;
import java.util.List;

public class BloodInputActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView left;
	private ImageView right;
	private TextView title;
	private WheelView hight_wheel;
	private WheelView low_wheel;
	private WheelView rate_wheel;
	private Button cancel;
	private Button save;
	/**
	 * These arrays back the wheels; item i holds i + 40, so a wheel index maps straight back to a
	 * reading.
	 */
	private Integer[] hights;
	private Integer[] lows;
	private Integer[] rates;
	/**
	 * The patient's stored records, used only to preset the wheels.
	 */
	private List<BloodPressureEntity> list;
	/**
	 * Result code set on a save; 1 is not RESULT_OK (-1), so a caller has to compare against this
	 * value.
	 */
	public static final int INPUT_SECCUSS = 1;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;

	// 数据同步相关参数
	private long mLastSyncTime = ConfigurationManager.getInstance(this)
			.GetLastSyncTime();
	/**
	 * Written in doInBackground and read in onPostExecute to pick the message. mLastSyncTime is
	 * read from ConfigurationManager when the activity is constructed and is where downloads start
	 * from.
	 */
	private int mSyncTotalCount = 0;
	private int mSyncSuccessCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_input);
		initTitle();
		initContent();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("血压录入");
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
	}

	private void initContent() {

		// The arrays must be filled before the adapters below are built from them.
		initData();

		hight_wheel = (WheelView) findViewById(R.id.blood_input_high);
		low_wheel = (WheelView) findViewById(R.id.blood_input_low);
		rate_wheel = (WheelView) findViewById(R.id.blood_input_rate);

		hight_wheel.setAdapter(new ArrayWheelAdapter<Integer>(hights));
		low_wheel.setAdapter(new ArrayWheelAdapter<Integer>(lows));
		rate_wheel.setAdapter(new ArrayWheelAdapter<Integer>(rates));

		hight_wheel.setVisibleItems(5);
		low_wheel.setVisibleItems(5);
		rate_wheel.setVisibleItems(5);

		hight_wheel.setCyclic(false);
		low_wheel.setCyclic(false);
		rate_wheel.setCyclic(false);

		// 如果数据库中有血压值将其显示出来
		list = BloodPressureDataManager.getInstance(this).GetBloodPressureListByLocalPatientId(PatientDataManager.getInstance(this).GetPatientEntity().getId());
		BloodPressureEntity.CreateDateComparator comparator = new BloodPressureEntity.CreateDateComparator();
		Collections.sort(list, comparator);
		if ((list != null) && (list.size() > 0)) {
			BloodPressureEntity lists = list.get(0);
			// A stored value v is shown at item v - 40, the inverse of the array layout; for
			// example, 135 selects item 95.
			hight_wheel.setCurrentItem(lists.getBloodPressure().getBps() - 40);
			low_wheel.setCurrentItem(lists.getBloodPressure().getBpd() - 40);
			rate_wheel.setCurrentItem(lists.getBloodPressure().getPulse() - 40);
		} else {

			hight_wheel.setCurrentItem(80);// 如果数据库中没有数据，默认给120，80，70
			low_wheel.setCurrentItem(40);
			rate_wheel.setCurrentItem(30);
		}

		cancel = (Button) findViewById(R.id.blood_input_cancel);
		save = (Button) findViewById(R.id.blood_input_save);

		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	/*
	 * 血压值范围的列表生成，数组是从40~180
	 */
	private void initData() {
		// 141 entries cover 40 to 180 inclusive (180 - 40 + 1).
		hights = new Integer[141];
		lows = new Integer[141];
		rates = new Integer[141];
		for (int i = 0; i < hights.length; i++) {
			hights[i] = i + 40;
		}
		for (int i = 0; i < lows.length; i++) {
			lows[i] = i + 40;
		}
		for (int i = 0; i < rates.length; i++) {
			rates[i] = i + 40;
		}
	}

	/**
	 * 保存血压数据
	 */
	private void saveBloodData() {

		BloodPressure bloodPressure = new BloodPressure();

		// The wheel index is turned back into a reading through its array; for example, item 80
		// gives 120.
		bloodPressure.setBps(hights[hight_wheel.getCurrentItem()]);
		bloodPressure.setBpd(lows[low_wheel.getCurrentItem()]);
		bloodPressure.setPulse(rates[rate_wheel.getCurrentItem()]);
		// The record is stamped with the current time and tagged with the id from getPatient(),
		// while the manager call below uses the entity's own id, the same one initContent uses to
		// look up records.
		bloodPressure.setCreateTime(CommonUtils.getSysMillistime());
		bloodPressure.setPatientId(PatientDataManager.getInstance(this).
				GetPatientEntity().getPatient().getId());
		BloodPressureEntity temp = BloodPressureDataManager
				.getInstance(this).AddBloodPressure(bloodPressure, PatientDataManager
						.getInstance(this).GetPatientEntity().getId());
		// A null return means nothing was stored; the screen stays open with an alert and no sync
		// runs.
		if (temp == null) {
			showAlert("添加失败！");
			return;
		}
		// With networking off the activity finishes at once. Otherwise it finishes from
		// onPostExecute once the sync has run, whether or not it succeeded.
		if(DataConfig.isNetVisible){
			new SyncDataTask().execute();
		}else{
			endWithResult();
		}
	}

	private void end() {
		finish();
	}

	private void endWithResult() {
		setResult(INPUT_SECCUSS);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
		// Back and cancel finish without setResult, so the caller gets the default
		// RESULT_CANCELED.
		case R.id.blood_input_cancel:
			end();
			break;
		case R.id.blood_input_save:
			saveBloodData();
			break;
		}
	}

	/**
	 * Two-way sync run after a save. doInBackground returns true only when the download call
	 * returned null, and onPostExecute treats that as a network error.
	 */
	class SyncDataTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(BloodInputActivity.this);
			dialog.setMessage("保存中...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isNetError = false;
			mSyncSuccessCount = 0;
			SyncManager syncService = new SyncManager(BloodInputActivity.this);
			// Downloads come first; a null list skips every later step.
			List<BaseEntity> downSyncData = syncService
					.GetLatestSyncData(mLastSyncTime);
			if (downSyncData != null) {
				List<BaseDataEntity> upSyncDataList = syncService
						.GetLocalUnSyncData();
				mSyncTotalCount = downSyncData.size() + upSyncDataList.size();
				// Records are applied in order and the loop stops at the first failure, so
				// mSyncSuccessCount counts only the leading successes.
				for (int i = 0; i < downSyncData.size(); i++) {
					if (syncService.Sync2Local(downSyncData.get(i))) {
						mSyncSuccessCount++;
					} else {
						break;
					}
				}
				// Uploads run only if every download succeeded. Example: with 3 downloads and 2
				// uploads, a failing second download gives 1 of 5, the uploads are skipped, and
				// the partial-success message is shown.
				if (mSyncSuccessCount == downSyncData.size()) {
					for (int i = 0; i < upSyncDataList.size(); i++) {
						if (syncService.Sync2Server(upSyncDataList.get(i))) {
							mSyncSuccessCount++;
						} else {
							break;
						}
					}
				}
				// The sync time advances only when every record went through, not when there was
				// nothing to sync; a returned 0 leaves it unchanged.
				if (mSyncTotalCount > 0
						&& mSyncSuccessCount == mSyncTotalCount) {
					long syncTime = syncService.GetLastSyncTime();
					if (syncTime != 0) {
						mLastSyncTime = syncTime;
					}
				}
				// Any success, even a partial one, refreshes the local data.
				if (mSyncSuccessCount > 0) {
					syncService.RefreshAllData();
				}
			} else {
				isNetError = true;
			}
			return isNetError;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				showToast(BloodInputActivity.this, "同步失败，请检查网络是否正常连接！");
			} else if (mSyncSuccessCount == mSyncTotalCount) {
				ConfigurationManager.getInstance(BloodInputActivity.this)
						.SetLastSyncTime(mLastSyncTime);
				showToast(BloodInputActivity.this, "保存成功！");
			} else {
				showToast(BloodInputActivity.this, "同步过程中出现错误，当前已成功同步"
						+ mSyncSuccessCount + "条数据！");
			}
			// Every outcome finishes with INPUT_SECCUSS, since the record was already saved
			// locally before the sync.
			endWithResult();
			super.onPostExecute(result);
		}

	}

}
