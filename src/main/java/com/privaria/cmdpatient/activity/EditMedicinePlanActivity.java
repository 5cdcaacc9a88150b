/*
 * Edits one medication plan entry, either adding a new drug or changing one passed in as a
 * Parcelable under "prescrip". An empty drug name selects add mode; otherwise the form is
 * prefilled from the object. On save the form is written locally, and in edit mode the stored
 * entity is rebuilt from further intent extras. The seek bar holds the dose in half-unit steps,
 * and three checkboxes map to fixed morning, noon and evening times. After the local write, the
 * screen either closes at once or, when the network flag is on, runs a download-then-upload sync.
 * Both paths close with result code 1.
 */
package com.privaria.cmdpatient.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.BaseDataEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.data.ConfigurationManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.PrescriptionDataManager;
import com.privaria.cdm.android.common.data.sync.SyncManager;
import com.privaria.cdm.android.common.entity.BaseEntity;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.List;

// 编辑用药计划
// 原有数据传入，编辑完之后返回结果
public class EditMedicinePlanActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private ImageView left;
	private ImageView right;
	private TextView title;

	private EditText name;
	private CheckBox am;
	private CheckBox moon;
	private CheckBox pm;
	private TextView count;
	private SeekBar seekBar;
	private Button cancle;
	private Button save;

	private TextView unit;

	private boolean isAdd; // true 表示为新增药品，false表示为编辑已存在的药品
	private Prescription prescription;

	private String drugName;

	private static final int EDIT_SECUSS = 1;

	/**
	 * Read from stored configuration when the activity is constructed. The sync task may advance
	 * it, and it is written back only after a sync where every item succeeded.
	 */
	private long mLastSyncTime = ConfigurationManager
			.getInstance(EditMedicinePlanActivity.this).GetLastSyncTime();

	/**
	 * Both counters are written by the background sync and read in onPostExecute. The total counts
	 * downloaded plus uploadable items.
	 */
	private int mSyncTotalCount = 0;
	private int mSyncSuccessCount = 0;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_medicine_plan);
		initTitle();
		initContent();
	}

	// 顶栏初始化
	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);

		title.setText("编辑用药");
		right.setVisibility(View.GONE);

		left.setOnClickListener(this);
	}

	// 主体初始化
	private void initContent() {
		prescription = getIntent().getExtras().getParcelable("prescrip");
		name = (EditText) findViewById(R.id.edit_medicine_plan_name);
		am = (CheckBox) findViewById(R.id.edit_medicine_plan_am);
		moon = (CheckBox) findViewById(R.id.edit_medicine_plan_moon);
		pm = (CheckBox) findViewById(R.id.edit_medicine_plan_pm);
		
		count = (TextView) findViewById(R.id.edi_medicine_plan_count);
		seekBar = (SeekBar) findViewById(R.id.edit_medicine_plan_seek);
		cancle = (Button) findViewById(R.id.edit_medicine_plan_cancel);
		save = (Button) findViewById(R.id.edit_medicine_plan_save);
		unit = (TextView) findViewById(R.id.edit_medicine_plan_unit);

		// 初始化界面
		if (CommonUtils.isStringEmpty(prescription.getDrugName())) {
			isAdd = true;

			name.setText("");
			am.setChecked(false);
			moon.setChecked(false);
			pm.setChecked(false);
			seekBar.setProgress(2);
		} else {
			isAdd = false;

			name.setText(prescription.getDrugName());
			// -1 is the value save writes for an unchecked slot, so any other stored time checks
			// the box.
			am.setChecked(prescription.getTime_1() == -1 ? false : true);
			moon.setChecked(prescription.getTime_2() == -1 ? false : true);
			pm.setChecked(prescription.getTime_3() == -1 ? false : true);

			// Doubling converts the dose to seek steps, e.g. 1.5 becomes 3. The int cast drops a
			// leftover below a half step: 1.2 × 2 = 2.4 becomes 2.
			seekBar.setProgress((int) (prescription.getSize() * 2));
			drugName = prescription.getDrugName();
			// The unit label is set only in edit mode; add mode keeps the layout's text.
			unit.setText(CommonUtils.isStringEmpty(prescription.getDrugunit()) ? "片"
					: prescription.getDrugunit());
		}
		// The label shows progress × 0.5, e.g. progress 3 shows "1.5".
		count.setText(seekBar.getProgress() * 0.5f + "");
		seekBar.setOnSeekBarChangeListener(this);
		cancle.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	private void save() {
		if (isLegal()) {
			// p refers to the same object as prescription, so fields not set below keep the values
			// that came in with the intent.
			Prescription p = prescription; // 保存其它信息
			p.setDrugName(name.getText().toString());
			p.setSize(seekBar.getProgress() * 0.5f);
			// The times are 7, 13 and 19 hours expressed in milliseconds, e.g. 7 × 3600000 =
			// 25200000. An unchecked slot gets -1.
			p.setTime_1(am.isChecked() ? 7 * 3600000 : -1);
			p.setTime_2(moon.isChecked() ? 13 * 3600000 : -1);
			p.setTime_3(pm.isChecked() ? 19 * 3600000 : -1);
			p.setPatientId(PatientDataManager.getInstance(this)
					.GetPatientEntity().getPatient().getId());
			p.setCreateTime(CommonUtils.getSysMillistime());
			// The unit is always overwritten with this value, whatever unit the prescription had
			// before.
			p.setDrugunit("片"); // 单位
			// This is the local patient entity's id, distinct from the patient id placed in p
			// above; it is passed to AddPrescription.
			int id = PatientDataManager.getInstance(this).GetPatientEntity()
					.getId();

			if (isAdd) {
				// 添加一粒药
				PrescriptionDataManager.getInstance(this).AddPrescription(p, id);
			} else {
				// 编辑已有的药
				PrescriptionEntity entity = new PrescriptionEntity();
				// In edit mode the stored entity's keys and state come from intent extras. A
				// missing key yields 0 from the Bundle getters.
				entity.setEntity_id(getIntent().getExtras().getLong("entity_id"));
				entity.setEntity_ts(getIntent().getExtras().getLong("entity_ts"));
				entity.setId(getIntent().getExtras().getInt("id"));
				entity.setLocalPatientId(getIntent().getExtras().getInt(
						"patientId"));
				entity.setState(getIntent().getExtras().getInt("state"));

				entity.setPrescription(p);
				PrescriptionDataManager.getInstance(this).ModifyPrescription(
						entity);
			}
			// 将更新的数据同步上传、下载
			if (DataConfig.isNetVisible) {
				new SyncDataTask().execute();
			} else {
				endWithResult();
			}
		}
	}

	private boolean isLegal() {
		boolean isLegal = false;
		// The name is trimmed, so a whitespace-only name is rejected. Progress 0 would mean a dose
		// of 0 and is refused.
		if (CommonUtils.isStringEmpty(name.getText().toString().trim())) {
			ShowMessage(R.string.edit_medicine_plan_name_can_not_null);
		} else if (!am.isChecked() && !moon.isChecked() && !pm.isChecked()) {
			ShowMessage(R.string.edit_medicine_plan_select_one);
		} else if (seekBar.getProgress() <= 0) {
			ShowMessage(R.string.edit_medicine_plan_count_one);
		} else {
			isLegal = true;
		}
		return isLegal;
	}

	private void end() {
		this.finish();
	}

	private void endWithResult() {
		// Result code 1 is set on every save path, including after a failed or partial sync.
		setResult(EDIT_SECUSS);
		end();
	}

	@Override
	public void onClick(View v) {
		// Cancel and the back arrow both close the screen without setting a result.
		switch (v.getId()) {
		case R.id.edit_medicine_plan_cancel:
		case R.id.title_left:
			end();
			break;
		case R.id.edit_medicine_plan_save:
			save();
			break;
		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Keeps the dose label in step with the seek bar, e.g. progress 5 shows "2.5".
		count.setText(progress * 0.5f + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	class SyncDataTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// ProgressDialog
			dialog = new ProgressDialog(EditMedicinePlanActivity.this);
			dialog.setMessage("保存中...");
			// The dialog cannot be cancelled, so the user waits for the sync to end.
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The task returns true only when the download step returns null. Partial failures are
			// reported through the counters instead.
			Boolean isNetError = false;

			mSyncSuccessCount = 0;

			SyncManager syncService = new SyncManager(
					EditMedicinePlanActivity.this);
			// 拉取服务器上的更新数据
			List<BaseEntity> downSyncData = syncService
					.GetLatestSyncData(mLastSyncTime);

			// 如果服务器正常返回数据，则上传客户端未上传数据，并且下载本地最新数据。
			if (downSyncData != null) {
				// 获取上传的数据
				List<BaseDataEntity> upSyncDataList = syncService
						.GetLocalUnSyncData();

				// For example, 3 downloaded items and 2 unsynced local items give a total of 5.
				mSyncTotalCount = downSyncData.size() + upSyncDataList.size();

				// 同步从服务器下载的数据到本地
				for (int i = 0; i < downSyncData.size(); ++i) {
					if (syncService.Sync2Local(downSyncData.get(i))) {
						mSyncSuccessCount++;
					} else {
						break;
					}
				}
				// 如果服务器数据在本地同步完毕，则上传其他数据到服务器
				if (mSyncSuccessCount == downSyncData.size()) {
					for (int i = 0; i < upSyncDataList.size(); ++i) {
						if (syncService.Sync2Server(upSyncDataList.get(i))) {
							mSyncSuccessCount++;
						} else {
							break;
						}
					}
				}

				// 更新本次同步时间
				if (mSyncTotalCount > 0 && mSyncSuccessCount == mSyncTotalCount) {
					long newtime = syncService.GetLastSyncTime();
					if (newtime != 0) {
						mLastSyncTime = newtime;
					}
				}

				// 如果同步成功，通知本地数据更新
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
				showToast(EditMedicinePlanActivity.this, "保存失败，请检查网络是否正常连接！");
			} else if (mSyncSuccessCount == mSyncTotalCount) {
				ConfigurationManager.getInstance(EditMedicinePlanActivity.this)
						.SetLastSyncTime(mLastSyncTime);
				showToast(EditMedicinePlanActivity.this, "保存成功！");
			} else {
				showToast(EditMedicinePlanActivity.this, "同步过程中出现错误，当前已成功同步"
						+ mSyncSuccessCount + "条数据！");
			}
			// The screen closes with the result code whatever the sync outcome was.
			endWithResult();
			super.onPostExecute(result);
		}
	}
}
