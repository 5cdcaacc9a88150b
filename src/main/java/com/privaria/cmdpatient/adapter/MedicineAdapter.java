/*
 * Builds today's medication checklist by splitting prescriptions into morning, noon and evening
 * sections, each headed by a State row. listAll mixes these State headers with PrescriptionEntity
 * rows, and getView picks a layout for each row by instanceof. A header's flag is true when
 * today's history holds an intake at that section's hour. Checking a header's box writes one
 * history record per prescription in that section at hour 7, 13 or 19, then rebuilds everything,
 * so the header shows as taken and its box becomes disabled.
 */
package com.privaria.cmdpatient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.PrescriptionHistorysDataManager;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: MedicineAdapter
 * @Description: 用药管理适配器
 */
public class MedicineAdapter extends BaseAdapter {

	private Context context;
	private List<PrescriptionEntity> list;
	/**
	 * Flat row model: for each non-empty section, in morning, noon, evening order, its State
	 * header followed by its prescriptions.
	 */
	private List<Object> listAll = new ArrayList<Object>();
	/**
	 * One header object per section, reused across every rebuild.
	 */
	private State am = new State();
	private State moon = new State();
	private State pm = new State();
	/**
	 * Per-section prescriptions, used by saveHistory when that section's header is checked.
	 */
	private List<PrescriptionEntity> amList = new ArrayList<PrescriptionEntity>();
	private List<PrescriptionEntity> moonList = new ArrayList<PrescriptionEntity>();
	private List<PrescriptionEntity> pmList = new ArrayList<PrescriptionEntity>();
	private List<PrescriptionHistoryEntity> listHistoryOfToday;

	public MedicineAdapter(List<PrescriptionEntity> list, Context c) {
		this.list = list;
		this.context = c;
		initAll();
	}

	private void initAll() {
		listHistoryOfToday = PrescriptionHistorysDataManager.getInstance(
				context).GetPrescriptionListOfToday();
		am.setTime("早");
		moon.setTime("中");
		pm.setTime("晚");
		// Flags are only ever set to true here and never reset, and the State objects persist
		// across rebuilds.
		for (int i = 0; i < listHistoryOfToday.size(); i++) {
			long takeTime = listHistoryOfToday.get(i).getPrescription()
					.getTakeTime();
			// Uses the hour in the device's local time zone: hour 7 marks morning, 13 marks noon,
			// and any other hour marks evening. For example, a record at 19:00 gives 19 and marks
			// pm.
			int time = new Date(takeTime).getHours();
			if (time == 7) {
				am.setState(true);
			} else if (time == 13) {
				moon.setState(true);
			} else {
				pm.setState(true);
			}
		}
		// Clearing first keeps rows from doubling when initAll runs again on refresh.
		listAll.clear();
		amList.clear();
		moonList.clear();
		pmList.clear();
		for (int i = 0; i < list.size(); i++) {
			// A time_1 of -1 means no morning dose. A prescription with both time_1 and time_3 set
			// appears under both morning and evening.
			if (list.get(i).getPrescription().getTime_1() != -1) {
				amList.add(list.get(i));
			}
		}
		// A section with no prescriptions gets no header row at all.
		if (amList.size() > 0) {
			listAll.add(am);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getPrescription().getTime_1() != -1) {
					listAll.add(list.get(i));
				}
			}
		}
		// Noon and evening follow the same pattern, using time_2 and time_3.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPrescription().getTime_2() != -1) {
				moonList.add(list.get(i));
			}
		}
		if (moonList.size() > 0) {
			listAll.add(moon);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getPrescription().getTime_2() != -1) {
					listAll.add(list.get(i));
				}
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPrescription().getTime_3() != -1) {
				pmList.add(list.get(i));
			}
		}
		if (pmList.size() > 0) {
			listAll.add(pm);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getPrescription().getTime_3() != -1) {
					listAll.add(list.get(i));
				}
			}
		}
	}

	@Override
	public int getCount() {
		return listAll.size();
	}

	@Override
	public Object getItem(int position) {
		return listAll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convert = null;
		if (listAll.get(position) instanceof State) {
			final State state = (State) listAll.get(position);
			convert = mInflater.inflate(R.layout.medicine_item_title, null);
			TextView timeTitle = (TextView) convert
					.findViewById(R.id.medicine_item_title_time);
			TextView stateTV = (TextView) convert
					.findViewById(R.id.medicine_item_title_state);
			CheckBox stateCB = (CheckBox) convert
					.findViewById(R.id.medicine_item_title_check);
			timeTitle.setText(state.getTime());
			// Taken shows in black, not taken in red.
			stateTV.setText(state.isState() ? "已服药" : "未服药");
			stateTV.setTextColor(state.isState() ? Color.BLACK
					: Color.rgb(211, 0, 0));
			stateCB.setChecked(state.isState());
			// A checked box is disabled, so a section already recorded cannot be submitted again
			// from this row.
			stateCB.setEnabled(!stateCB.isChecked());
			// Attached after setChecked, so setting the initial state does not trigger a save.
			stateCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// The section is chosen from the header label set in initAll. Its hour (7,
						// 13 or 19) becomes the take time, which initAll later reads back to mark
						// the section.
						if (state.time.contains("早")) {
							saveHistory(amList, 7);
						} else if (state.time.contains("中")) {
							saveHistory(moonList, 13);
						} else {
							saveHistory(pmList, 19);
						}
						// The rebuild rereads today's history, so the header flips to taken.
						refresh();
					}
				}
			});
			// setBackground needs API level 16; the NewApi lint warning is suppressed on this
			// method.
			if (state.time.contains("早")) {
				timeTitle.setTextColor(Color.rgb(38, 176, 27));
				timeTitle
						.setBackground(context
								.getApplicationContext()
								.getResources()
								.getDrawable(
										R.drawable.am_text_bg));
				stateCB.setBackground(context
						.getApplicationContext()
						.getResources()
						.getDrawable(
								R.drawable.am_checkbox_bg));
			} else if (state.time.contains("中")) {
				timeTitle.setTextColor(Color.rgb(211, 0, 0));
				timeTitle.setBackground(context
						.getApplicationContext()
						.getResources()
						.getDrawable(
								R.drawable.moon_text_bg));
				stateCB.setBackground(context
						.getApplicationContext()
						.getResources()
						.getDrawable(
								R.drawable.moon_checkbox_bg));

			} else if (state.time.contains("晚")) {
				timeTitle.setTextColor(Color.rgb(55, 127, 175));
				timeTitle
						.setBackground(context
								.getApplicationContext()
								.getResources()
								.getDrawable(
										R.drawable.pm_text_bg));
				stateCB.setBackground(context
						.getApplicationContext()
						.getResources()
						.getDrawable(
								R.drawable.pm_checkbox_bg));
			}
		} else {
			PrescriptionEntity prescription = (PrescriptionEntity) listAll
					.get(position);
			convert = mInflater.inflate(R.layout.medicine_item_item, null);
			TextView name = (TextView) convert
					.findViewById(R.id.medicine_item_item_name);
			TextView count = (TextView) convert
					.findViewById(R.id.medicine_item_item_count);
			name.setText(prescription.getPrescription().getDrugName());
			float numb = prescription.getPrescription().getSize();
			// Whole doses show without decimals: 2.0 displays as "2", while 1.5 stays "1.5".
			if (numb > (int) numb) {
				count.setText(String.valueOf(numb));
			} else {
				count.setText(String.valueOf((int) numb));
			}
			TextView unit = (TextView) convert
					.findViewById(R.id.medicine_item_item_unit);
			// A missing unit falls back to "片".
			unit.setText(prescription.getPrescription().getDrugunit() == null ? "片"
					: prescription.getPrescription().getDrugunit());
		}
		return convert;
	}

	/**
	 * The public version replaces the source list; the private one below rebuilds from the current
	 * list after a save.
	 */
	public void refresh(List<PrescriptionEntity> list) {
		this.list = list;
		initAll();
		notifyDataSetChanged();
	}

	private void refresh() {
		initAll();
		notifyDataSetChanged();
	}

	class State {
		String time;
		boolean state;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public boolean isState() {
			return state;
		}

		public void setState(boolean state) {
			this.state = state;
		}
	}

	/**
	 * Writes one CREATED history record per prescription in listTime, tagged with the stored
	 * patient's id, provider id and UUID, and linked to the patient entity's id. Take time is
	 * getZeroTime() plus time hours in milliseconds; for example, time 13 adds 3600 * 13 * 1000 =
	 * 46,800,000 ms. Because time is a long, the product is computed in long arithmetic.
	 */
	private void saveHistory(List<PrescriptionEntity> listTime, long time) {
		PatientEntity patientEntity = PatientDataManager.getInstance(context)
				.GetPatientEntity();
		for (int i = 0; i < listTime.size(); i++) {// 医嘱条数
			PrescriptionHistory prescriptionHistory = new PrescriptionHistory();
			prescriptionHistory
					.setPatientId(patientEntity.getPatient().getId());
			prescriptionHistory.setProviderId(patientEntity.getPatient()
					.getProviderId());
			prescriptionHistory.setDrugName(listTime.get(i).getPrescription()
					.getDrugName());
			prescriptionHistory.setUuid(patientEntity.getPatient().getUUID());
			prescriptionHistory.setSize(listTime.get(i).getPrescription()
					.getSize());
			prescriptionHistory
					.setTakeTime(CommonUtils.getZeroTime() + 3600 * time * 1000);
			PrescriptionHistorysDataManager.getInstance(context)
					.AddPrescription(prescriptionHistory,
							patientEntity.getId(),
							com.privaria.cdm.android.common.data.State.CREATED);
		}

	}
}
