/*
 * Medication-reminder screen that lists prescriptions from PrescriptionDataManager and opens a
 * plan screen, plus a history screen for each row. The list is read again and handed to the
 * adapter when the fragment is shown again and when onActivityResult gets a result code equal to
 * MEDICINE_REQUEST_CODE. Each reload also toggles the empty-state layout.
 */
package com.privaria.cmdpatient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.data.PrescriptionDataManager;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.MedicineHistoryActivity;
import com.privaria.cmdpatient.activity.MedicinePlanActivity;
import com.privaria.cmdpatient.adapter.MedicineAdapter;

import java.util.List;

/**
 * 用药提醒主Fragment
 */
public class MedicineFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView plan;
	private ListView medicineList;
	private List<PrescriptionEntity> list;
	private MedicineAdapter adapter;
	/**
	 * Sent as the request code for the plan screen and compared with resultCode in
	 * onActivityResult.
	 */
	private static final int MEDICINE_REQUEST_CODE = 3;
	private LinearLayout linearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medicine, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		plan = (TextView) view.findViewById(R.id.medicine_plan);
		plan.setOnClickListener(this);
		medicineList = (ListView) view.findViewById(R.id.medicine_am_list);

		// Reads the manager's current list; the same read repeats on show and on result.
		list = PrescriptionDataManager.getInstance(getActivity())
				.getmPrescriptionList();
		adapter = new MedicineAdapter(list, getActivity());
		medicineList.setAdapter(adapter);
		medicineList.setOnItemClickListener(this);
		linearLayout = (LinearLayout) view.findViewById(R.id.medicine_plan_null);
		// Must follow the linearLayout lookup just above.
		refreshNullIcon();
	}
	
	private void refreshNullIcon() {
		if (list != null && list.size() > 0)
			linearLayout.setVisibility(View.GONE);
		else
			linearLayout.setVisibility(View.VISIBLE);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			list = PrescriptionDataManager.getInstance(getActivity())
					.getmPrescriptionList();
			// Reload on becoming visible so plans changed elsewhere appear.
			adapter.refresh(list);
			refreshNullIcon();
		}
		super.onHiddenChanged(hidden);
	}

	// 跳转至计划制定
	private void toPlanActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MedicinePlanActivity.class);
		startActivityForResult(intent, MEDICINE_REQUEST_CODE);
	}

	private void toHistoryActivity(int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MedicineHistoryActivity.class);
		Bundle bundle = new Bundle();
		// The tapped row's prescription goes as a Parcelable under "medicineHistory"; position
		// indexes the adapter directly.
		bundle.putParcelable("medicineHistory", ((PrescriptionEntity) adapter.getItem(position)).getPrescription());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for result code 3; any other result, such as cancelled (0) or OK (-1),
		// leaves the list as it is.
		if (resultCode == MEDICINE_REQUEST_CODE) {
			list = PrescriptionDataManager.getInstance(getActivity())
					.getmPrescriptionList();
			adapter.refresh(list);
			refreshNullIcon();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medicine_plan:
			toPlanActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		toHistoryActivity(position);
	}
}
