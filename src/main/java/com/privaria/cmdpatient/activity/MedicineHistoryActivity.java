/*
 * Shows a patient's medicine history over the last seven days. onCreate wires the title bar, then
 * init reads the Prescription extra, labels seven weekday headers and fills a grid from the
 * prescription-history manager's list. It also attaches an initially empty lower list and selects
 * cell 6. Each grid tap goes through update, which reads that cell's entries from the grid
 * adapter, sets the date, weekday, time-of-day and status labels, and copies the entries into the
 * list the lower adapter shares.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cdm.android.common.data.PrescriptionHistorysDataManager;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.adapter.MedicineDaysAdapter;
import com.privaria.cmdpatient.adapter.MedicineHistoryListAdapter;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MedicineHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/* private variable and object */
	private ImageView left, right;
	private TextView title, date, day, am, state;
	private List<TextView> listDay;
	private List<PrescriptionHistoryEntity> list;
	private GridView gridView;
	private MedicineDaysAdapter daysAdapter;
	private ListView medicineList;
	private MedicineHistoryListAdapter adapter;
	/**
	 * Entries shown in the lower list; update refills this same object rather than replacing it.
	 */
	private List<PrescriptionHistoryEntity> medicinelistData;
	private Prescription prescription;
	/**
	 * Seven weekday labels, rotated by getSortList so the header order depends on today.
	 */
	private static final String days[] = {"一", "二", "三", "四", "五", "六", "日"};
	/**
	 * One day in milliseconds, 86,400,000, which fits in an int; being long, it makes the offset
	 * products in update long arithmetic.
	 */
	private final static long DAYS = 1000 * 60 * 60 * 24;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_history);
		initTitle();
		init();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("用药历史");
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
	}

	private void init() {
		// Requires extras under the key "medicineHistory"; getExtras() returns null for an intent
		// without extras, so the activity must be started with them.
		prescription = (Prescription) getIntent().getExtras().getParcelable("medicineHistory");
		date = (TextView) findViewById(R.id.medicine_history_date);
		day = (TextView) findViewById(R.id.medicine_history_day);
		am = (TextView) findViewById(R.id.medicine_history_am);
		state = (TextView) findViewById(R.id.medicine_history_state);
		listDay = new ArrayList<TextView>();
		listDay.clear();
		listDay.add((TextView) findViewById(R.id.medicine_history_day_1));
		listDay.add((TextView) findViewById(R.id.medicine_history_day_2));
		listDay.add((TextView) findViewById(R.id.medicine_history_day_3));
		listDay.add((TextView) findViewById(R.id.medicine_history_day_4));
		listDay.add((TextView) findViewById(R.id.medicine_history_day_5));
		listDay.add((TextView) findViewById(R.id.medicine_history_day_6));
		listDay.add((TextView) findViewById(R.id.medicine_history_day_7));
		// getSortList is rebuilt for each label; it always returns seven entries, matching the
		// seven header views.
		for (int i = 0; i < listDay.size(); i++) {
			listDay.get(i).setText(getSortList().get(i));
		}
		gridView = (GridView) findViewById(R.id.medicine_history_grid);
		list = PrescriptionHistorysDataManager.getInstance(this).getmPrescriptionHistorysList();
		daysAdapter = new MedicineDaysAdapter(list, this);
		gridView.setAdapter(daysAdapter);
		gridView.setOnItemClickListener(this);
		
		medicineList = (ListView) findViewById(R.id.medicine_history_list);
		medicinelistData = new ArrayList<PrescriptionHistoryEntity>();
		adapter = new MedicineHistoryListAdapter(this, medicinelistData);
		medicineList.setAdapter(adapter);
		
		// Selects cell 6, the last cell of the first row, which update maps to today in the first
		// time-of-day slot.
		update(6);
	}
	
	private void end() {
		finish();
	}
	
	private void update(int position) {
		gridView.setSelection(position);
		// The grid adapter's item for a cell is itself a list of history entries; an empty list
		// selects the first status text.
		List<PrescriptionHistoryEntity> list = (List<PrescriptionHistoryEntity>) daysAdapter.getItem(position);
		state.setText(list.size() == 0 ? "未服药" : "已服药");
		// The 21 cells form three rows of seven, one row per time-of-day slot, and the last column
		// of each row is today; e.g. position 9 is in the second row, so the time is now minus (13
		// - 9) = 4 days. Positions above 20 leave these labels unchanged.
		if ((position >= 0) && (position <= 6)) {
			am.setText("上午");
			long time = CommonUtils.getSysMillistime() - ((6 - position) * DAYS);
			date.setText(CommonUtils.getTimeFromLong(time));
			day.setText(CommonUtils.getWeekDay(time));
		}
		else if ((7 <= position) && (position <= 13)) {
			am.setText("中午");
			long time = CommonUtils.getSysMillistime() - ((13 - position) * DAYS);
			date.setText(CommonUtils.getTimeFromLong(time));
			day.setText(CommonUtils.getWeekDay(time));
		}
		else if ((14 <= position) && (position <= 20)) {
			am.setText("晚上");
			long time = CommonUtils.getSysMillistime() - ((20 - position) * DAYS);
			date.setText(CommonUtils.getTimeFromLong(time));
			day.setText(CommonUtils.getWeekDay(time));
		}
		
		// Clear then addAll keeps the list object the adapter was built with, so
		// notifyDataSetChanged shows the new entries.
		medicinelistData.clear();
		medicinelistData.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	/** 根据国外的时间排列顺序对星期进行排列 */
	private List<String> getSortList() {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result starts at
		// index DAY_OF_WEEK - 1 and wraps around; e.g. on a Wednesday the value is 4, giving
		// days[3..6] followed by days[0..2], always seven entries.
		List<String> temp = new ArrayList<String>(); 
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));  
        int dayForWeek = 0;  
        dayForWeek = c.get(Calendar.DAY_OF_WEEK);  
        for (int i = dayForWeek - 1; i < days.length; i++)  
        {  
            temp.add(days[i]);  
        }   
        for (int i = 0; i < dayForWeek - 1; i++)  
        {  
            temp.add(days[i]);  
        } 
		return temp;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			end();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		update(position);
		// Only the grid's currently attached child views are visited; each one's state view is
		// cleared, and the child whose index equals the tapped position gets the selected
		// background.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i).findViewById(R.id.medicine_history_grid_item_state);
			v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			if (i == position) {
				v.setBackgroundResource(R.drawable.medcine_history_item_selected);
			}
		}
	}
}
