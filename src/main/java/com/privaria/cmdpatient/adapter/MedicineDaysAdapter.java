/*
 * Shows a grid of 21 cells covering the last seven days, with three rows of seven. Cells 0–6 are
 * morning, 7–13 are noon and 14–20 are evening, and each row runs from six days ago up to today.
 * When the adapter is built, initListWeek files each history entry into the cell whose slot
 * instant equals its prescription take time. For every cell, getView then shows either a taken
 * icon or an untaken style. Today's slots that the clock has not reached yet get a plain
 * background with no icon. The slot instants are fixed at construction, but getView reads the
 * clock again on every call.
 */
package com.privaria.cmdpatient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MedicineDaysAdapter extends BaseAdapter {

	/**
	 * Holds 21 buckets, where index = row * 7 + (6 - daysAgo) and the rows are 0 morning, 1 noon
	 * and 2 evening. For example, an entry taken at noon two days ago lands in 7 + 4 = 11.
	 */
	private List<List<PrescriptionHistoryEntity>> listWeek;
	private List<PrescriptionHistoryEntity> listAll;
	private Context context;
	/**
	 * Equals 86,400,000 ms. The product stays inside int range before it is widened to long.
	 */
	private static final long DAYS = 24 * 60 * 60 * 1000;
	// 请求的的今天的时间
	private final long todayAm = CommonUtils.getZeroTime() + 7 * 3600
			* 1000;
	/**
	 * These are computed when the adapter is made, so a grid opened after midnight uses the new
	 * day. Morning is zero time plus 25,200,000 ms, noon plus 46,800,000 ms and evening plus
	 * 68,400,000 ms.
	 */
	private final long todayMoon = CommonUtils.getZeroTime() + 13 * 3600
			* 1000;
	private final long todayPm = CommonUtils.getZeroTime() + 19 * 3600
			* 1000;

	public MedicineDaysAdapter(List<PrescriptionHistoryEntity> listAll,
			Context context) {
		this.listAll = listAll;
		this.context = context;
		// Field initializers run before the constructor body, so todayAm, todayMoon and todayPm
		// are already set when the buckets are filled.
		initListWeek();
	}

	// 把处方数据24小时平分成三份，分别按时对应上 早、中、晚的数据
	private void initListWeek() {
		listWeek = new ArrayList<List<PrescriptionHistoryEntity>>();
		// All 21 lists are created before any matching, so every index exists even when no entry
		// fits it. This is why getCount and getView can rely on exactly 21 cells.
		for (int i = 0; i < 21; i++) {
			List<PrescriptionHistoryEntity> listTemp = new ArrayList<PrescriptionHistoryEntity>();
			listWeek.add(listTemp);
		}
		// Matching uses exact millisecond equality. An entry whose take time is not exactly one of
		// the 21 slot instants goes into no bucket and is never shown, and this includes anything
		// older than six days. The 21 instants are all different, so an entry lands in at most one
		// bucket.
		for (int j = 0; j < listAll.size(); j++) {
			// The morning row comes first. Six days back goes to index 0 and today's morning goes
			// to index 6.
			if (todayAm - 6 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(0).add(listAll.get(j));
			} else if (todayAm - 5 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(1).add(listAll.get(j));
			} else if (todayAm - 4 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(2).add(listAll.get(j));
			} else if (todayAm - 3 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(3).add(listAll.get(j));
			} else if (todayAm - 2 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(4).add(listAll.get(j));
			} else if (todayAm - 1 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(5).add(listAll.get(j));
			} else if (todayAm - 0 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(6).add(listAll.get(j));
			}
			else if (todayMoon - 6 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				// The noon row uses indices 7 (six days ago) through 13 (today).
				listWeek.get(7).add(listAll.get(j));
			} else if (todayMoon - 5 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(8).add(listAll.get(j));
			} else if (todayMoon - 4 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(9).add(listAll.get(j));
			} else if (todayMoon - 3 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(10).add(listAll.get(j));
			} else if (todayMoon - 2 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(11).add(listAll.get(j));
			} else if (todayMoon - 1 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(12).add(listAll.get(j));
			} else if (todayMoon - 0 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(13).add(listAll.get(j));
			}
			else if (todayPm - 6 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				// The evening row uses indices 14 (six days ago) through 20 (today).
				listWeek.get(14).add(listAll.get(j));
			} else if (todayPm - 5 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(15).add(listAll.get(j));
			} else if (todayPm - 4 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(16).add(listAll.get(j));
			} else if (todayPm - 3 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(17).add(listAll.get(j));
			} else if (todayPm - 2 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(18).add(listAll.get(j));
			} else if (todayPm - 1 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(19).add(listAll.get(j));
			} else if (todayPm - 0 * DAYS == listAll.get(j).getPrescription()
					.getTakeTime()) {
				listWeek.get(20).add(listAll.get(j));
			} 
		}
	}

	@Override
	public int getCount() {
		// Always 21, because initListWeek creates a fixed number of buckets whatever listAll
		// holds.
		return listWeek.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bucket list for that cell, which may be empty.
		return listWeek.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Rows are reused through the view tag. A new view is inflated and its child views are
		// looked up only when there is nothing to recycle.
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.medicine_history_grid_item, null);
			holder = new Holder();
			holder.state = (ImageView) convertView
					.findViewById(R.id.medicine_history_grid_item_state);
			holder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.medicine_history_grid_item_bg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled cell may have had its icon hidden as a future slot earlier, so visibility is
		// reset before the cell is styled again.
		holder.state.setVisibility(View.VISIBLE);
		List<PrescriptionHistoryEntity> list = listWeek.get(position);
		// 如果当天没有服药
		if (list.size() == 0) {
			holder.frameLayout.setBackground(context.getResources()
					.getDrawable(
							R.drawable.medicine_history_item_untake_normal));
			holder.state.setImageDrawable(context.getResources().getDrawable(
					R.drawable.medicine_untake));

			// The current time is read on each call. At 10:00, for example, the second branch
			// applies: cells 13 and 20 (today's noon and evening) get plain backgrounds, while
			// cell 6 (today's morning) stays untaken.
			if (CommonUtils.getSysMillistime() < todayAm) {
				if (position == 6) {
					holder.frameLayout.setBackground(context.getResources()
							.getDrawable(R.drawable.medicine_history_am_bg));
					holder.state.setVisibility(View.GONE);
				} else if (position == 6 + 7) {
					holder.frameLayout.setBackground(context.getResources()
							.getDrawable(R.drawable.medicine_history_moon_bg));
					holder.state.setVisibility(View.GONE);
				} else if (position == 6 + 14) {
					holder.frameLayout.setBackground(context.getResources()
							.getDrawable(R.drawable.medicine_history_pm_bg));
					holder.state.setVisibility(View.GONE);
				}
			} else if (CommonUtils.getSysMillistime() > todayAm
					&& CommonUtils.getSysMillistime() < todayMoon) {
				if (position == 6 + 7) {
					holder.frameLayout.setBackground(context.getResources()
							.getDrawable(R.drawable.medicine_history_moon_bg));
					holder.state.setVisibility(View.GONE);
				} else if (position == 6 + 14) {
					holder.frameLayout.setBackground(context.getResources()
							.getDrawable(R.drawable.medicine_history_pm_bg));
					holder.state.setVisibility(View.GONE);
				}
			} else if (CommonUtils.getSysMillistime() > todayMoon
					&& CommonUtils.getSysMillistime() < todayPm) {
				if (position == 6 + 14) {
					holder.frameLayout.setBackground(context.getResources()
							.getDrawable(R.drawable.medicine_history_pm_bg));
					holder.state.setVisibility(View.GONE);
				}
			}

		} else {
			// A non-empty bucket counts as taken. The icon depends on the row, so position 9 falls
			// in 7..13 and shows moon_ok.
			holder.frameLayout.setBackground(context.getResources()
					.getDrawable(R.drawable.medicine_history_item_normal));
			if (0 <= position && position <= 6) {
				holder.state.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.am_ok));
			} else if (7 <= position && position <= 13) {
				holder.state.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.moon_ok));
			} else if (14 <= position && position <= 21) {
				holder.state.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.pm_ok));
			}
		}

		return convertView;
	}

	/**
	 * Caches the two child views of a cell so recycled cells skip findViewById.
	 */
	class Holder {
		ImageView state;
		FrameLayout frameLayout;
	}
}
