/*
 * Lists the medicine plan with one row per prescription entity, showing the drug name and the
 * daily slots in which it is taken. The refresh method swaps the backing list and asks the list
 * view to redraw.
 */
package com.privaria.cmdpatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cmdpatient.R;

import java.util.List;

public class PlanAdapter extends BaseAdapter {

	private Context context;
	private List<PrescriptionEntity> list;

	public PlanAdapter(List<PrescriptionEntity> list, Context context) {
		this.list = list;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A row view is inflated once and its views are cached in a Holder tag. Recycled rows
		// reuse those views.
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.medicine_plan_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.medicine_plan_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.medicine_plan_item_time);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.name.setText(list.get(position).getPrescription().getDrugName());
		// A value of -1L marks an unused slot. Each used slot adds its label with a trailing
		// space, so morning plus evening gives "早 晚 ".
		String first = list.get(position).getPrescription().getTime_1() == -1L? "" : "早 ";
		String second = list.get(position).getPrescription().getTime_2() == -1L? "" : "中 ";
		String third = list.get(position).getPrescription().getTime_3() == -1L? "" : "晚 ";
		
		holder.time.setText(first + second + third);

		return convertView;
	}

	class Holder {
		TextView name;
		TextView count;
		TextView time;
	}
	
	/**
	 * The list reference is replaced, not merged. notifyDataSetChanged makes the list view call
	 * getCount and getView again with the new data.
	 */
	public void refresh(List<PrescriptionEntity> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
