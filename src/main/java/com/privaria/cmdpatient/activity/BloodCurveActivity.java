/*
 * Shows a patient's stored blood pressure records as a line chart in two modes: one point per
 * record, or one point per day. initData reads and sorts the records once. For each mode it builds
 * three clamped series (systolic, diastolic, pulse) and keeps the matching record list, so the
 * text fields can show the raw values. The radio group switches mode by setting isTrend and
 * reloading the chart. The chart reports scrolls back through onScrollChanged, which indexes the
 * list that isTrend chooses.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.data.BloodPressureDataManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.privaria.cmdpatient.widget.chart.BloodModel;
import com.privaria.cmdpatient.widget.chart.LineChart;
import com.privaria.cmdpatient.widget.chart.ScrollChangedListenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BloodCurveActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, ScrollChangedListenter {

	private ImageView left;
	private ImageView right;
	private TextView title;
	private TextView high;
	private TextView low;
	private TextView rate;
	private TextView date;
	private TextView time;
	private RadioGroup radio;
	private RadioButton day;
	private RadioButton week;
	private LineChart lineChart;
	/**
	 * Three series in the order systolic, diastolic, pulse, with one point per record of listD
	 * placed at x = its index.
	 */
	private List<List<BloodModel>> listDetial;
	/**
	 * The same three series built from listT, with x taken from the record's time rather than its
	 * index.
	 */
	private List<List<BloodModel>> listTrend;
	/**
	 * Every record of the patient, sorted by CreateDateComparator; updateText indexes it in detail
	 * mode.
	 */
	private List<BloodPressureEntity> listD;
	/**
	 * One record per day group of listD (grouped by CommonUtils.getZeroTime), the one with the
	 * highest mean pressure; updateText indexes it in trend mode.
	 */
	private List<BloodPressureEntity> listT;
	/**
	 * Chooses which list updateText reads; onCheckedChanged sets it before each refresh.
	 */
	boolean isTrend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_curve);
		// initData must run before initContent, because the setChecked call there triggers
		// onCheckedChanged, which reads listTrend and listT.
		initData();
		initTitle();
		initContent();
	}

	private void initTitle() {
		left = (ImageView) findViewById(R.id.title_left);
		right = (ImageView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("血压曲线");
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
	}

	private void initContent() {
		high = (TextView) findViewById(R.id.blood_item_high_blood);
		low = (TextView) findViewById(R.id.blood_item_low_blood);
		rate = (TextView) findViewById(R.id.blood_item_rate_heard);
		date = (TextView) findViewById(R.id.blood_curve_data);
		time = (TextView) findViewById(R.id.blood_curve_time);
		lineChart = (LineChart) findViewById(R.id.blood_cruve_lineChart);

		radio = (RadioGroup) findViewById(R.id.blood_curve_radio);
		radio.setOnCheckedChangeListener(this);
		day = (RadioButton) findViewById(R.id.blood_curve_radio_day);
		week = (RadioButton) findViewById(R.id.blood_curve_radio_week);
		// The listener is registered above before this check, so checking day reaches
		// onCheckedChanged and the screen opens in per-day mode.
		day.setChecked(true);

		// 如果数据库的List中有数据，将数据显示出来，不然将会为空
		if ((listD != null) && (listD.size() > 0)) {
			updateText(0);
		}
	}

	/**
	 * 将从数据库中得到的数据进行处理
	 */
	private void initData() {
		listT = new ArrayList<BloodPressureEntity>();// 按趋势计算后的数据，每天一条
		listDetial = new ArrayList<List<BloodModel>>();// 原始数据的集合
		listTrend = new ArrayList<List<BloodModel>>();// 经过换算后的数据的集合

		// 单点详细数据即原始数据
		listD = BloodPressureDataManager.getInstance(this).GetBloodPressureListByLocalPatientId(PatientDataManager.getInstance(this).GetPatientEntity().getId());
		BloodPressureEntity.CreateDateComparator comparator = new BloodPressureEntity.CreateDateComparator();
		// Both the detail x positions and the day grouping below depend on neighbouring records
		// being in date order, so sorting comes first.
		Collections.sort(listD, comparator);

		List<BloodModel> hightList = new ArrayList<BloodModel>();
		List<BloodModel> lowList = new ArrayList<BloodModel>();
		List<BloodModel> rateList = new ArrayList<BloodModel>();

		// 将数据压入曲线数据中，数值限制在40~180之间
		for (int i = 0; i < listD.size(); i++) {
			BloodModel modelHight = new BloodModel();
			BloodModel modelLow = new BloodModel();
			BloodModel modelRate = new BloodModel();

			int high = listD.get(i).getBloodPressure().getBps();
			int low = listD.get(i).getBloodPressure().getBpd();
			int rate = listD.get(i).getBloodPressure().getPulse();
			// Clamping to 40..180 keeps each point inside the y range set in updateDetial and
			// updateTrend; a pulse of 35 is plotted at 40, but updateText still shows 35.
			if (high < 40) {
				high = 40;
			}
			if (high > 180) {
				high = 180;
			}
			if (low < 40) {
				low = 40;
			}
			if (low > 180) {
				low = 180;
			}
			if (rate < 40) {
				rate = 40;
			}
			if (rate > 180) {
				rate = 180;
			}

			modelHight.setData(high);
			modelHight.setPositon(i);
			modelLow.setData(low);
			modelLow.setPositon(i);
			modelRate.setData(rate);
			modelRate.setPositon(i);

			hightList.add(modelHight);
			lowList.add(modelLow);
			rateList.add(modelRate);
		}
		// The series are added even when empty, so listDetial always holds three lists.
		listDetial.add(hightList);
		listDetial.add(lowList);
		listDetial.add(rateList);
		// With no records the per-day pass is skipped, which leaves listT and listTrend empty;
		// updateText then returns early on the empty listD.
		if (listD.size() == 0) {
			return;
		}

		// 每天取平均压 (2 * 舒张压 + 收缩压) / 3 最高的一条记录
		int position = 0;
		int bps = listD.get(0).getBloodPressure().getBps();
		// Mean pressure uses integer division, e.g. 120/80 gives (160 + 120) / 3 = 93. maxAva
		// holds the day's highest mean so far, seeded from its first record.
		int maxAva = (2 * listD.get(0).getBloodPressure().getBpd() + bps) / 3;
		// Each step compares record i with record i+1. On the same day the higher mean wins if it
		// beats maxAva; on a day change the held record is added and the next day starts from
		// record i+1. Example: A 120/80 (mean 93) and B 140/90 (106) on one day, then C 130/85
		// (100). At i=0 position moves to 1, at i=1 B is added and C becomes the start, at i=2 C
		// is added.
		for (int i = 0; i < listD.size(); i++) {
			int high = listD.get(i).getBloodPressure().getBps();
			int low = listD.get(i).getBloodPressure().getBpd();
			int ava = (2 * low + high) / 3;
			if (i < listD.size() - 1) {
				int highOld = listD.get(i + 1).getBloodPressure().getBps();
				int lowOld = listD.get(i + 1).getBloodPressure().getBpd();
				int svaOld = (2 * lowOld + highOld) / 3;
				if (CommonUtils.getZeroTime(listD.get(i).getBloodPressure()
						.getCreateTime()) == CommonUtils
						.getZeroTime(listD.get(i + 1).getBloodPressure()
								.getCreateTime())) {
					if (ava > svaOld) {
						if (ava > maxAva) {
							maxAva = ava;
							position = i;
						}
					} else {
						if (svaOld > maxAva) {
							maxAva = svaOld;
							position = i + 1;
						}
					}
				} else {
					listT.add(listD.get(position));
					position = i + 1;
					maxAva = svaOld;
				}
			} else {
				// The last day emits the record it holds.
				if (i == 0) {
					listT.add(listD.get(i));
				} else {
					listT.add(listD.get(position));
				}
			}
		}

		List<BloodModel> hightList1 = new ArrayList<BloodModel>();
		List<BloodModel> lowList1 = new ArrayList<BloodModel>();
		List<BloodModel> rateList1 = new ArrayList<BloodModel>();

		// The last step of the loop above always adds a record, so listT is non-empty here
		// whenever listD is.
		long time = listT.get(0).getBloodPressure().getCreateTime();
		for (int i = 0; i < listT.size(); i++) {
			BloodModel modelHight = new BloodModel();
			BloodModel modelLow = new BloodModel();
			BloodModel modelRate = new BloodModel();

			int high = listT.get(i).getBloodPressure().getBps();
			int low = listT.get(i).getBloodPressure().getBpd();
			int rate = listT.get(i).getBloodPressure().getPulse();

			if (high < 40) {
				high = 40;
			}
			if (high > 180) {
				high = 180;
			}
			if (low < 40) {
				low = 40;
			}
			if (low > 180) {
				low = 180;
			}
			if (rate < 40) {
				rate = 40;
			}
			if (rate > 180) {
				rate = 180;
			}
			// 按天数计算在曲线上的位置
			int position1 = (int) ((CommonUtils.getZeroTime(time)
					+ 86399999L - listT.get(i).getBloodPressure()
					.getCreateTime()) / 86400000L);
			// Whole days are counted by truncating to 86400000 ms. A record anywhere in the first
			// day gives 0, a record anywhere in the day before it gives 1.
			modelHight.setPositon(position1);
			modelLow.setPositon(position1);
			modelRate.setPositon(position1);

			modelHight.setData(high);
			modelLow.setData(low);
			modelRate.setData(rate);

			hightList1.add(modelHight);
			lowList1.add(modelLow);
			rateList1.add(modelRate);
		}
		listTrend.add(hightList1);
		listTrend.add(lowList1);
		listTrend.add(rateList1);
	}

	/**
	 * Both modes share one LineChart, so each setting is reapplied on every switch: offset back to
	 * 0, y from 40 to 180 to match the clamping, 10 by 7 grid cells, then listDetial.
	 */
	private void updateDetial() {
		lineChart.setOffset(0);
		lineChart.setyMax(180);
		lineChart.setyMin(40);
		lineChart.setHorizontalGridCount(10);
		lineChart.setVatecalGridCount(7);
		lineChart.setChangedListenter(this);
		lineChart.setIsaverage(false);
		lineChart.setListData(listDetial);
	}

	/**
	 * Apart from the grid count, this differs from updateDetial only in handing over listTrend.
	 */
	private void updateTrend() {
		// Trend mode uses 30 horizontal grid cells where detail mode uses 10.
		lineChart.setOffset(0);
		lineChart.setyMax(180);
		lineChart.setyMin(40);
		lineChart.setHorizontalGridCount(30);
		lineChart.setChangedListenter(this);
		lineChart.setVatecalGridCount(7);
		lineChart.setIsaverage(false);
		lineChart.setListData(listTrend);
	}

	/**
	 * position is an index into listD or listT, as chosen by isTrend; it is 0 on a mode switch, or
	 * else whatever the chart's scroll callback passes. The check on listD also covers listT,
	 * since listT is empty only when listD is. The text shows raw values, with the date as MM/dd
	 * and the clock time as HH:mm.
	 */
	private void updateText(int position) {
		if (listD.size() == 0) {
			return;
		}
		if (!isTrend) {
			high.setText(listD.get(position).getBloodPressure().getBps() + "");
			low.setText(listD.get(position).getBloodPressure().getBpd() + "");
			rate.setText(listD.get(position).getBloodPressure().getPulse()
					+ "");
			date.setText(CommonUtils.getFromLong(listD.get(position).
					getBloodPressure().getCreateTime(), "MM/dd"));
			time.setText(CommonUtils.getFromLong(listD.get(position).
					getBloodPressure().getCreateTime(), "HH:mm"));
		} else {
			high.setText(listT.get(position).getBloodPressure().getBps() + "");
			low.setText(listT.get(position).getBloodPressure().getBpd() + "");
			rate.setText(listT.get(position).getBloodPressure().getPulse()
					+ "");
			date.setText(CommonUtils.getFromLong(listT.get(position).
					getBloodPressure().getCreateTime(), "MM/dd"));
			time.setText(CommonUtils.getFromLong(listT.get(position).
					getBloodPressure().getCreateTime(), "HH:mm"));
		}

	}

	private void end() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the left title image is handled, and it closes the screen without setting a result.
		switch (v.getId()) {
		case R.id.title_left:
			end();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both labels are reset to gray first, so only the selected one ends up in main_color.
		day.setTextColor(getColorFromSrc(R.color.gray));
		week.setTextColor(getColorFromSrc(R.color.gray));
		// The day button selects trend mode (listTrend, listT) and the week button selects detail
		// mode (listDetial, listD); isTrend is set before updateText reads it.
		switch (checkedId) {
		case R.id.blood_curve_radio_day:
			// Each button sets isTrend, shows its series and refreshes the text from its first entry.
			isTrend = true;
			day.setTextColor(getColorFromSrc(R.color.main_color));
			updateTrend();
			updateText(0);
			break;
		case R.id.blood_curve_radio_week:
			isTrend = false;
			week.setTextColor(getColorFromSrc(R.color.main_color));
			updateDetial();
			updateText(0);
			break;
		}

	}

	/**
	 * Called by the chart, which gets this listener through setChangedListenter in either update
	 * method.
	 */
	@Override
	public void onScrollChanged(int position) {
		updateText(position);
	}
}
