/*
 * BaseAdapter over a caller-owned list of PrescriptionHistoryEntity that renders drug name, dose
 * in tablets and take time per row, using a tag-cached holder. The list reference is kept as
 * passed, so changes the caller makes to it show up after the adapter is notified.
 */
package com.privaria.cmdpatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.List;

/**
 * 用药历史中选中格子的服药记录：药名、用量和服药时间
 */
public class MedicineHistoryListAdapter extends BaseAdapter {

	private Context context;
	private List<PrescriptionHistoryEntity> list;

	public MedicineHistoryListAdapter(Context context,
			List<PrescriptionHistoryEntity> list) {
		this.context = context;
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
		// The position doubles as the id, so ids do not stay attached to items when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.medicine_history_list_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.medicine_history_list_item_name);
			holder.count = (TextView) convertView
					.findViewById(R.id.medicine_history_list_item_count);
			holder.time = (TextView) convertView
					.findViewById(R.id.medicine_history_list_item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		PrescriptionHistory history = list.get(position).getPrescription();
		holder.name.setText(history.getDrugName());
		// 整数用量不显示小数点，如2.0显示为2
		float numb = history.getSize();
		// Comparing with the truncated int detects a fractional part. 1.5 > 1, so it prints 1.5片;
		// 2.0 is not > 2, so it prints 2片.
		if (numb > (int) numb)
			holder.count.setText(numb + "片");
		else
			holder.count.setText((int) numb + "片");
		// Take time as hour:minute only.
		holder.time.setText(CommonUtils.getFromLong(history.getTakeTime(), "HH:mm"));
		return convertView;
	}

	class Holder {
		TextView name;
		TextView count;
		TextView time;
	}
}
