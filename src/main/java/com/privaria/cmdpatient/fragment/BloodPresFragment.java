/*
 * Blood-pressure screen that lists the patient's readings from today and opens entry, monitor and
 * curve screens. getBloodList reloads every reading for the local patient, sorts them, fills
 * listToday and toggles the empty-state layout; refresh hands that list to the adapter. Refresh
 * runs when the fragment is shown again or when a started activity returns any result but
 * cancelled. Pull-to-refresh and load-more are switched off, so their callbacks stay empty.
 */
package com.privaria.cmdpatient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.data.BloodPressureDataManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.BloodCurveActivity;
import com.privaria.cmdpatient.activity.BloodInputActivity;
import com.privaria.cmdpatient.activity.BloodMonitorActivity;
import com.privaria.cmdpatient.adapter.BloodAdapter;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.privaria.cmdpatient.widget.CustomListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BloodPresFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, CustomListView.IXListViewListener {

	private CustomListView bloodList;
	private ImageView input;
	private ImageView monitor;
	/**
	 * Used for both the entry and the monitor screens; onActivityResult does not check the request
	 * code.
	 */
	public static final int BLOOD_INPUT_CODE = 1;
	/**
	 * All readings for the patient after sorting; listToday is the subset given to the adapter.
	 */
	private List<BloodPressureEntity> list;
	private List<BloodPressureEntity> listToday;
	private BloodAdapter adapter;
	private LinearLayout linearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.blood, null);
		init(view);
		return view;
	}

	private void init(View view) {
		linearLayout = (LinearLayout) view.findViewById(R.id.blood_null);
		monitor = (ImageView) view.findViewById(R.id.blood_input_monitior);
		monitor.setOnClickListener(this);
		input = (ImageView) view.findViewById(R.id.blood_input);
		input.setOnClickListener(this);
		bloodList = (CustomListView) view.findViewById(R.id.blood_data);
		bloodList.setOnItemClickListener(this);
		// Both pull gestures off, matching the empty onRefresh and onLoadMore.
		bloodList.setPullLoadEnable(false);
		bloodList.setPullRefreshEnable(false);
		// Must exist before getBloodList runs just below, which clears and fills it.
		listToday = new ArrayList<BloodPressureEntity>();
		adapter = new BloodAdapter(getActivity(), getBloodList());
		bloodList.setAdapter(adapter);
		bloodList.setXListViewListener(this);
	}

	/**
	 * 获取数据列表
	 */
	public List<BloodPressureEntity> getBloodList() {
		list = BloodPressureDataManager.getInstance(getActivity())
				.GetBloodPressureListByLocalPatientId(
						PatientDataManager.getInstance(getActivity())
								.GetPatientEntity().getId());
		BloodPressureEntity.CreateDateComparator comparator = new BloodPressureEntity.CreateDateComparator();
		// The loop stops at the first reading before getZeroTime(), so it collects all of today's
		// readings only if this comparator puts the newest first.
		Collections.sort(list, comparator);
		listToday.clear();
		for (int i = 0; i < list.size(); i++) {
			// A reading counts as today when its creation time is at or after getZeroTime().
			boolean isToday = list.get(i).getBloodPressure().getCreateTime() >= CommonUtils
					.getZeroTime();
			if (isToday)
				listToday.add(list.get(i));
			else
			{
				// If the very first sorted reading is not from today, it is shown alone so the
				// list is not empty: [today 9:00, yesterday] gives [today 9:00], while [yesterday,
				// last week] gives [yesterday]. An empty list gives an empty result.
				if(listToday.size()<=0)
					listToday.add(list.get(0));
				break;
			}
		}
		// Called from init before the adapter exists, so linearLayout must already be looked up
		// there.
		refreshNullIcon();
		return listToday;
	}

	// 跳转到血压录入界面
	private void toBloosInputActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BloodInputActivity.class);
		startActivityForResult(intent, BLOOD_INPUT_CODE);
	}

	private void refreshNullIcon() {
		if (listToday != null && listToday.size() > 0)
			linearLayout.setVisibility(View.GONE);
		else
			linearLayout.setVisibility(View.VISIBLE);
	}

	private void toMonitortActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BloodMonitorActivity.class);
		startActivityForResult(intent, BLOOD_INPUT_CODE);
	}

	private void toCurveActivity(int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BloodCurveActivity.class);
		Bundle bundle = new Bundle();
		// The receiving screen must read this exact key string.
		bundle.putInt("positon", position);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position comes straight from the list view and is passed on unchanged.
		toCurveActivity(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blood_input_monitior:
			toMonitortActivity();
			break;
		case R.id.blood_input:
			toBloosInputActivity();
			break;

		default:
			break;
		}
	}

	public void refresh(){
		adapter.refresh(getBloodList());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result but cancelled reloads, whichever screen returned it.
		if (resultCode != Activity.RESULT_CANCELED)
			refresh(); 
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reload on becoming visible so readings stored while hidden appear.
		if (!hidden) {
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
}
