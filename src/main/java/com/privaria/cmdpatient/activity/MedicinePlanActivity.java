/*
 * Lists the patient's medicine plans that are not marked deleted and lets the user add, edit or
 * delete them. Add and edit both open EditMedicinePlanActivity for a result; any non-cancelled
 * result reloads the list through resultAction and sets isRefresh, which end turns into
 * MEDICINE_FRAGMENT_RESULT for the caller. Deleting marks the record through
 * PrescriptionDataManager and, when DataConfig.isNetVisible is set, runs SyncDataTask. That task
 * downloads then uploads changes on a background thread and reports back through the activity's
 * counters and last-sync time.
 */
package com.privaria.cmdpatient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.BaseDataEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.data.ConfigurationManager;
import com.privaria.cdm.android.common.data.PrescriptionDataManager;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.data.sync.SyncManager;
import com.privaria.cdm.android.common.entity.BaseEntity;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.adapter.PlanAdapter;
import com.privaria.cmdpatient.config.DataConfig;

import java.util.ArrayList;
import java.util.List;

public class MedicinePlanActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/* private consts */
	private static final int ADD_REQUEST = 1;
	/**
	 * ADD_REQUEST and EDT_REQUEST are matched in onActivityResult, where both lead to the same
	 * reload.
	 */
	private static final int EDT_REQUEST = 2;
	/**
	 * Result code set by end only after a change, so the caller can tell whether to reload.
	 */
	private static final int MEDICINE_FRAGMENT_RESULT = 3;
	
	/* private variables */
	private PlanAdapter adapter;
	private ImageView left, right;
	private TextView title;
	private ListView planList;
	/**
	 * Set once anything is added, edited or deleted; nothing in this class sets it back to false.
	 */
	private boolean isRefresh = false;

	/**
	 * Starting point for the next download; SyncDataTask may advance it, and onPostExecute
	 * persists it through ConfigurationManager.
	 */
	private long mLastSyncTime = ConfigurationManager.getInstance(this).GetLastSyncTime();
	/**
	 * Written by SyncDataTask on its worker thread and read in onPostExecute; the success count
	 * covers downloads first, then uploads.
	 */
	private int mSyncSuccessCount = 0;
	private int mSyncTotalCount = 0;
	
	/**
	 * Created in SyncDataTask.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_plan);
		initTitle();
		initContent();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("用药计划");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		left.setOnClickListener(this);
	}

	private void initContent() {
		planList = (ListView) findViewById(R.id.medicine_plan_list);
		planList.setOnItemClickListener(this);
		planList.setOnItemLongClickListener(this);
		// The adapter starts with the non-deleted records, the same filter the click handlers use
		// for their positions.
		adapter = new PlanAdapter(getMedicineList(), this);
		planList.setAdapter(adapter);
	}
	
	private void addToEditPlanActivity() {
		Intent intent = new Intent();
		intent.setClass(this, EditMedicinePlanActivity.class);
		Bundle bundle = new Bundle();
		// An empty Prescription opens the editor for a new plan; the edit path passes an existing
		// one plus its record fields.
		bundle.putParcelable("prescrip", new Prescription());
		intent.putExtras(bundle);
		startActivityForResult(intent, ADD_REQUEST);
	}
	
	private void editToEditPlanActivity(int position) {
		Intent intent = new Intent();
		intent.setClass(this, EditMedicinePlanActivity.class);
		Bundle bundle = new Bundle();
		// Each getMedicineList() call rebuilds the filtered list, so position indexes the
		// non-deleted records in the manager's order.
		bundle.putParcelable("prescrip", getMedicineList().get(position).getPrescription());
		bundle.putInt("id", getMedicineList().get(position).getId());
		bundle.putInt("state", getMedicineList().get(position).getState());
		bundle.putLong("entity_ts", getMedicineList().get(position).getEntity_ts());
		bundle.putLong("entity_id", getMedicineList().get(position).getEntity_id());
		bundle.putInt("patientId", getMedicineList().get(position).getLocalPatientId());
		intent.putExtras(bundle);
		startActivityForResult(intent, EDT_REQUEST);
	}
	
	private void deletItem(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) keeps back and outside touches from closing the dialog; only the
		// positive button deletes.
		builder.setMessage("要删除么?").setCancelable(false).setPositiveButton("好的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// position is resolved against a freshly filtered list at the moment of
				// confirmation.
				PrescriptionDataManager.getInstance(MedicinePlanActivity.this).DeletePrescription(getMedicineList().get(position));
				changeRfreshState();
				// With the network flag set, the list is refreshed after the sync in
				// onPostExecute; otherwise it is refreshed right away.
				if (DataConfig.isNetVisible) {
					new SyncDataTask().execute();
				}
				else {
					adapter.refresh(getMedicineList());
				}
			}
		}).setNegativeButton("不", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private List<PrescriptionEntity> getMedicineList() {
		List<PrescriptionEntity> list = PrescriptionDataManager.getInstance(this).getmPrescriptionList();
		List<PrescriptionEntity> listUnDeleted = new ArrayList<PrescriptionEntity>();
		for (int i = 0; i < list.size(); i++) {
			// Records in State.DELETED are skipped; an empty manager list gives an empty result.
			if (list.get(i).getState() != State.DELETED)
				listUnDeleted.add(list.get(i));
		}
		return listUnDeleted;
	}
	
	private void end() {
		// Without a change no result is set, so the caller receives the default RESULT_CANCELED.
		if (isRefresh)
			setResult(MEDICINE_FRAGMENT_RESULT);
		finish();
	}
	
	private void changeRfreshState() {
		isRefresh = true;
	}
	
	private void resultAction() {
		List<PrescriptionEntity> list = getMedicineList();
		// A non-empty filtered list refreshes the existing adapter from the manager's list,
		// reloading the manager only if that list is null; an empty one reloads the manager and
		// installs a new adapter.
		if (list != null && list.size() > 0) {
			list = PrescriptionDataManager.getInstance(this).getmPrescriptionList();
			if (list == null) {
				PrescriptionDataManager.getInstance(this).Refresh();
				list = PrescriptionDataManager.getInstance(this).getmPrescriptionList();
			}
			adapter.refresh(list);
		}
		else {
			PrescriptionDataManager.getInstance(this).Refresh();
			list = PrescriptionDataManager.getInstance(this).getmPrescriptionList();
			adapter = new PlanAdapter(list, this);
			planList.setAdapter(adapter);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is handled on ACTION_DOWN and consumed by returning true, so end sets the
		// result before finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			end();
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED counts as a change, custom codes included.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case ADD_REQUEST:
				resultAction();
				changeRfreshState();
				break;
			case EDT_REQUEST:
				resultAction();
				changeRfreshState();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			end();
			break;
		case R.id.title_right:
			addToEditPlanActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		editToEditPlanActivity(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,	long id) {
		deletItem(position);
		return true;
	}
	
	/*
	 * 从服务器同步数据
	 */
	class SyncDataTask extends AsyncTask<String, String, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// True means the download step returned null, which onPostExecute reports as a network
			// failure.
			Boolean isNetError = false;
			// Reset on each run because the task writes the activity's fields, which outlive a
			// single run.
			mSyncSuccessCount = 0;
			SyncManager syncService = new SyncManager(
					MedicinePlanActivity.this);
			List<BaseEntity> downSyncData = syncService
					.GetLatestSyncData(mLastSyncTime);
			if (downSyncData != null) {
				List<BaseDataEntity> upSyncDataList = syncService
						.GetLocalUnSyncData();
				// The total covers both directions; e.g. 3 downloaded and 2 local records give 5.
				mSyncTotalCount = downSyncData.size() + upSyncDataList.size();

				// Downloads stop at the first failure; with 3 items and a failure on the second,
				// the count stays 1 and the upload loop below is skipped.
				for (int i = 0; i < downSyncData.size(); i++) {
					/* 同步下来的数据 */
					boolean sync2LocalResult = syncService.Sync2Local(downSyncData.get(i));
					if (sync2LocalResult) {
						mSyncSuccessCount++;
					}
					else {
						break;
					}
				}

				/*
				 * 同步下来的数据全部同步成功，开始向服务器同步本地数据，同步失败后停止同步
				 */
				if (mSyncSuccessCount == downSyncData.size()) {
					/* 同步本地数据至服务器 */
					for (int i = 0; i < upSyncDataList.size(); i++) {
						boolean sync2ServerResult = syncService.Sync2Server(upSyncDataList.get(i));
						if (sync2ServerResult) {
							mSyncSuccessCount++;
						}
						else {
							break;
						}
					}
				}

				/*
				 * 更新最近一次同步的时间，当且仅当所有同步数据同步成功时，才设置同步时间
				 */
				if ((mSyncTotalCount > 0)
						&& mSyncSuccessCount == mSyncTotalCount) {
					long syncTime = syncService.GetLastSyncTime();
					if (syncTime != 0)
						mLastSyncTime = syncTime;
				}

				/*
				 * 刷新数据
				 */
				if (mSyncSuccessCount > 0) {
					// Any partial success still runs RefreshAllData so the applied changes reach
					// the local data.
					syncService.RefreshAllData();
				}
			}
			else {
				isNetError = true;
			}
			return isNetError;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MedicinePlanActivity.this);
			dialog.setMessage("保存中...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result)
				showToast(MedicinePlanActivity.this, "保存失败，请检查网络是否正常连接！");
			else if (mSyncSuccessCount == mSyncTotalCount) {
				// Equal counts, including 0 of 0, persist mLastSyncTime; a partial run instead
				// reports how many records succeeded.
				ConfigurationManager.getInstance(MedicinePlanActivity.this).SetLastSyncTime(mLastSyncTime);
				showToast(MedicinePlanActivity.this, "保存成功！");
			}
			else
				showToast(MedicinePlanActivity.this, "同步过程中出现错误，当前已成功同步" + mSyncSuccessCount + "条数据！");
			// Reloaded in every case, so a failed sync still shows the local deletion.
			adapter.refresh(getMedicineList());

			super.onPostExecute(result);
		}
	}
}
