/*
 * Fills a list with one row per prescription, showing the drug name, the dose size and the daily
 * slots in which it is taken. Rows are recycled through a tag holder, and each call to getView
 * rewrites all three text fields.
 */
package com.privaria.cmdpatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cmdpatient.R;

import java.util.List;

/**
 * 
 * 患者信息界面处方展示listView的adapter
 *
 */
public class PatientInforMedAdapter extends BaseAdapter {

	private Context context;
	private List<Prescription> list;
	
	/**
	 * 
	 * @param list：处方列表
	 * @param context：context
	 */
	public PatientInforMedAdapter(List<Prescription> list,Context context) {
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			// A view is inflated and its fields are looked up only when no recycled row is passed
			// in.
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.patient_medicine_infor_list_item, null);
			holder = new Holder();
			holder.name = (TextView)convertView.findViewById(R.id.patient_medicine_infor_list_item_name);
			holder.count = (TextView)convertView.findViewById(R.id.patient_medicine_infor_list_item_count);
			holder.time = (TextView)convertView.findViewById(R.id.patient_medicine_infor_list_item_time);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Prescription pres = list.get(position);
		
		holder.name.setText(pres.getDrugName());
		// Whole doses are printed without a decimal part. For 1.5, 1.5 > 1 holds, so the text is
		// "1.5". For 2.0 the test fails, so the text is "2".
		float numb = pres.getSize();
		if(numb > (int)numb)
			holder.count.setText(numb+"");
		else
			holder.count.setText((int)numb + "");
		// The text is cleared first because append would otherwise add to whatever a recycled row
		// already showed. A time of -1 means that slot is not used, so with morning and evening
		// set the text reads "早 晚".
		holder.time.setText("");
		holder.time.append(pres.getTime_1() == -1 ? "" : "早");
		holder.time.append(pres.getTime_2() == -1 ? "" : " 中");
		holder.time.append(pres.getTime_3() == -1 ? "" : " 晚");
		
		return convertView;
	}

	class Holder{
		TextView name;
		TextView count;
		TextView time;
	}
}
