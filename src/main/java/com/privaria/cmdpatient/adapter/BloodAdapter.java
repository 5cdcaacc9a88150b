/*
 * List adapter that shows one row per blood pressure record with systolic, diastolic, pulse and
 * creation time. Row views are inflated only when none is recycled, and their four text views are
 * cached in a Holder stored as the view's tag, so scrolling just rebinds text. refresh swaps in a
 * new list and asks the list view to redraw.
 */
package com.privaria.cmdpatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.List;

/**
 * @ClassName: BloodAdapter
 * @Description: 血压测量适配器
 */
public class BloodAdapter extends BaseAdapter {

	private Context context;
	private List<BloodPressureEntity> list;

	public BloodAdapter(Context c, List<BloodPressureEntity> list) {
		this.context = c;
		// The list is held by reference; getCount and getView read it on every call, so a new data
		// set should come in through refresh.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across a refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.blood_list_item, null);
			holder = new Holder();
			holder.high = (TextView) convertView
					.findViewById(R.id.blood_item_high_blood);
			holder.low = (TextView) convertView
					.findViewById(R.id.blood_item_low_blood);
			holder.rate = (TextView) convertView
					.findViewById(R.id.blood_item_rate_heard);
			holder.time = (TextView) convertView
					.findViewById(R.id.blood_item_time);
			convertView.setTag(holder);
		} else {
			// A recycled view always carries a Holder, because every freshly inflated row gets its
			// tag set just above.
			holder = (Holder) convertView.getTag();
		}
		holder.high.setText(String.valueOf(list.get(position)
				.getBloodPressure().getBps()));
		holder.low.setText(String.valueOf(list.get(position)
				.getBloodPressure().getBpd()));
		holder.rate.setText(String.valueOf(list.get(position)
				.getBloodPressure().getPulse()));
		// Creation time is shown to the minute as year-month-day hour:minute.
		holder.time.setText(CommonUtils.getFromLong(list.get(position)
				.getBloodPressure().getCreateTime(), "yyyy-MM-dd HH:mm"));
		return convertView;
	}

	public void refresh(List<BloodPressureEntity> list) {
		this.list = list;
		// Makes the list view call getCount and getView again against the new list.
		notifyDataSetChanged();
	}

	class Holder {
		TextView high;
		TextView low;
		TextView rate;
		TextView time;
	}

}
