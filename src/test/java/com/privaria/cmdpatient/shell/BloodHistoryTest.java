/*
 * Checks the blood pressure tab, the wheel input screen, the pressure curve and the medicine
 * history screen in Robolectric. Readings and medicine entries are written straight into the local
 * data managers for the logged-in patient local(). Time-based cases are anchored on TEN, today at
 * 10:00 counted from CommonUtils.getZeroTime(). The last test moves the JVM's default time zone
 * with localHour and restores it in a finally block. Wheel and chart positions are changed with
 * drag and read back through the values the screens display.
 */
package com.privaria.cmdpatient.shell;

import static com.privaria.cmdpatient.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.data.BloodPressureDataManager;
import com.privaria.cdm.android.common.data.PrescriptionHistorysDataManager;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.*;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.privaria.cmdpatient.widget.chart.PxUtils;
import com.privaria.cmdpatient.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The blood pressure tab, input, monitor and curve and the medicine history through the screens, the
 * wheel's value and the chart's scroll position.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodHistoryTest {

	/**
	 * Milliseconds per day, used to step readings back by whole days.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Today at 10:00 from the app's own midnight, so readings a few hours either side stay on the
	 * same calendar day.
	 */
	private static final long TEN = CommonUtils.getZeroTime() + 10 * 3600000L;

	@Test
	public void bloodTabListsTodayAndOpensInputAndMonitor() throws Exception {
		loggedIn(phone(), "李一");
		// This gives one reading yesterday and two today; the list below counts 2, so the tab
		// shows only today's readings.
		reading(120, 80, 70, TEN - DAY);
		reading(130, 85, 71, TEN);
		reading(131, 86, 72, TEN + 60000);
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.main_tab_blood);
		assertEquals(2, ((ListView) main.findViewById(R.id.blood_data)).getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.blood_null).getVisibility());
		// The input screen's intent only has its target checked, while the monitor's intent is
		// taken with next() so the screen can be opened.
		click(main, R.id.blood_input);
		assertEquals(BloodInputActivity.class.getName(), nextScreen(main));
		click(main, R.id.blood_input_monitior);
		BloodMonitorActivity monitor = open(BloodMonitorActivity.class, next(main));
		assertEquals("血压测量", text(monitor, R.id.title_text));
		monitor.findViewById(R.id.title_left).performClick();
		assertTrue(monitor.isFinishing());
	}

	@Test
	public void wheelsShowSavedReadingAndSaveTheDraggedOne() throws Exception {
		long id = loggedIn(phone(), "李二");
		reading(135, 85, 72, TEN - DAY);
		BloodInputActivity input = open(BloodInputActivity.class, null);
		WheelView high = (WheelView) input.findViewById(R.id.blood_input_high);
		WheelView low = (WheelView) input.findViewById(R.id.blood_input_low);
		// The wheels open on the saved reading, each item index being the value minus 40: 135
		// gives 95, 85 gives 45, 72 gives 32.
		assertEquals(95, high.getCurrentItem());
		assertEquals(45, low.getCurrentItem());
		assertEquals(32, ((WheelView) input.findViewById(R.id.blood_input_rate)).getCurrentItem());
		// Dragging up by 2.3 fifths of the wheel's height moves the high wheel two items, 95 to
		// 97, saved as 137. The low wheel is flung far down and stops at item 0, saved as 40.
		drag(high, 0, -2.3f * high.getHeight() / 5);
		drag(low, 0, 200f * low.getHeight());
		assertEquals(0, low.getCurrentItem());
		input.findViewById(R.id.blood_input_save).performClick();
		until(input::isFinishing);
		assertEquals(BloodInputActivity.INPUT_SECCUSS, shadowOf(input).getResultCode());
		// The test relies on the sort placing the just-saved reading first.
		BloodPressure saved = readings().get(0).getBloodPressure();
		assertEquals("137/40/72", saved.getBps() + "/" + saved.getBpd() + "/" + saved.getPulse());
		// The server then holds both the earlier reading and the new one.
		assertEquals(2, server().recordsOf(id, "bloodpressure").size());

		// a failed sync still ends the screen, so the reading is stored once, to be synced later
		input = open(BloodInputActivity.class, null);
		// Pointing the client's server URL at a path that does not exist makes this save's sync
		// fail.
		System.setProperty("cdm.server.url", server().url() + "/none");
		input.findViewById(R.id.blood_input_save).performClick();
		until(input::isFinishing);
		server();
		assertEquals("同步失败，请检查网络是否正常连接！", ShadowToast.getTextOfLatestToast());
		// Three local readings: the first, the synced one and this unsynced one, with no
		// duplicate.
		assertEquals(3, readings().size());
	}

	@Test
	public void curveScrollShowsTheReadingUnderTheMarker() throws Exception {
		loggedIn(phone(), "李三");
		// Opening the curve with no readings must not fail.
		open(BloodCurveActivity.class, null); // no readings yet
		reading(130, 85, 70, TEN);
		// each day shows its reading of the highest mean (2 * low + high) / 3
		reading(110, 70, 60, TEN - DAY + 3600000);
		// By that mean, yesterday's 120/80 (93.3) beats 110/70 (83.3), so yesterday shows
		// 120/80/75, while today's 130/85 gives 100.
		reading(120, 80, 75, CommonUtils.getZeroTime() - 600000); // yesterday 23:50
		// Three days back, 150/95 (113.3) beats 120/70 (86.7), so that day shows 150/95/80.
		reading(150, 95, 80, TEN - 3 * DAY);
		reading(120, 70, 65, TEN - 3 * DAY - 3600000);
		BloodCurveActivity curve = open(BloodCurveActivity.class, null);
		View chart = curve.findViewById(R.id.blood_cruve_lineChart);
		// The curve opens on the newest day, today's reading with high 130.
		assertEquals("130", text(curve, R.id.blood_item_high_blood));
		// per-day mode: 30 cells; days back 0, 1 and 3 (none 2 days back)
		float cell = (chart.getWidth() - PxUtils.dip2px(curve, 40)) / 30f;
		// A drag of 1.2 cells lands on yesterday. The further 1.8 cells makes 3 in all, three days
		// back, past the empty day two back.
		drag(chart, 1.2f * cell, 0);
		assertEquals("120/80/75", values(curve));
		drag(chart, 1.8f * cell, 0);
		assertEquals("150/95/80", values(curve));
		// all readings: 10 cells of 3 per-day ones, back to the newest
		click(curve, R.id.blood_curve_radio_week);
		// Switching mode starts again at the newest reading.
		assertEquals("130/85/70", values(curve));
		// Three per-day cell widths make one cell in this mode, one step back from the newest,
		// where yesterday's 120/80/75 is shown.
		drag(chart, 3 * cell, 0);
		assertEquals("120/80/75", values(curve));
	}

	@Test
	public void medicineHistoryCellShowsItsEntries() throws Exception {
		loggedIn(phone(), "李四");
		PrescriptionHistory taken = new PrescriptionHistory();
		taken.setDrugName("阿司匹林");
		taken.setSize(1.5f);
		// Taken at 07:00 today, so the screen opens on today's morning slot marked as taken.
		taken.setTakeTime(CommonUtils.getZeroTime() + 7 * 3600000L);
		PrescriptionHistorysDataManager.getInstance(null).AddPrescription(taken, local(), State.CREATED);
		Prescription prescription = new Prescription();
		prescription.setDrugName("阿司匹林");
		MedicineHistoryActivity history = open(MedicineHistoryActivity.class,
				new Intent().putExtra("medicineHistory", prescription));
		long now = CommonUtils.getSysMillistime();
		assertEquals(CommonUtils.getTimeFromLong(now) + CommonUtils.getWeekDay(now) + "上午已服药",
				text(history, R.id.medicine_history_date) + text(history, R.id.medicine_history_day)
						+ text(history, R.id.medicine_history_am) + text(history, R.id.medicine_history_state));
		ListView entries = (ListView) history.findViewById(R.id.medicine_history_list);
		assertEquals(1, entries.getAdapter().getCount());
		// Each entry row reads drug name, dose with its tablet unit, and time as HH:mm, such as
		// "1.5片 07:00" after the name.
		assertEquals("阿司匹林 1.5片 " + CommonUtils.getFromLong(taken.getTakeTime(), "HH:mm"),
				texts(entries.getAdapter().getView(0, null, entries)));

		GridView grid = (GridView) history.findViewById(R.id.medicine_history_grid);
		// The test expects cell 12 to be yesterday's noon slot, which has no entries and is marked
		// not taken.
		grid.performItemClick(grid.getChildAt(12), 12, 12);
		long yesterday = now - DAY;
		assertEquals(CommonUtils.getTimeFromLong(yesterday) + CommonUtils.getWeekDay(yesterday) + "中午未服药",
				text(history, R.id.medicine_history_date) + text(history, R.id.medicine_history_day)
						+ text(history, R.id.medicine_history_am) + text(history, R.id.medicine_history_state));
		assertEquals(0, entries.getAdapter().getCount());
	}

	@Test
	public void historyGridTakesTheDayItOpensOnAndReusedCellsShowTheirMark() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			loggedIn(phone(), "李五");
			Intent intent = new Intent().putExtra("medicineHistory", new Prescription());
			// The screen is opened once at 23:00, and the clock then moves to 01:00, before the
			// morning slot, for the second opening.
			localHour(23);
			open(MedicineHistoryActivity.class, intent);
			localHour(1); // past midnight, before today's morning slot
			PrescriptionHistory taken = new PrescriptionHistory();
			// By the 01:00 clock this entry is yesterday at 07:00.
			taken.setTakeTime(CommonUtils.getZeroTime() - DAY + 7 * 3600000L);
			PrescriptionHistorysDataManager.getInstance(null).AddPrescription(taken, local(), State.CREATED);
			MedicineHistoryActivity history = open(MedicineHistoryActivity.class, intent);
			GridView grid = (GridView) history.findViewById(R.id.medicine_history_grid);
			// The test expects cell 5 to be that morning slot, shown as taken.
			grid.performItemClick(grid.getChildAt(5), 5, 5);
			assertEquals("已服药", text(history, R.id.medicine_history_state));

			// Cell 6 has no mark. Handing its view back as the convertView for cell 5 must make
			// the mark visible, so a reused view takes each cell's own state.
			View cell = grid.getAdapter().getView(6, null, grid);
			assertEquals(View.GONE, cell.findViewById(R.id.medicine_history_grid_item_state).getVisibility());
			cell = grid.getAdapter().getView(5, cell, grid);
			assertEquals(View.VISIBLE, cell.findViewById(R.id.medicine_history_grid_item_state).getVisibility());
		} finally {
			// TimeZone.setDefault is JVM-wide, so the original zone is restored for later tests.
			TimeZone.setDefault(zone);
		}
	}

	/** Sets the device's zone so that its clock reads hour:00 now. */
	private static void localHour(int hour) {
		// Adding DAY before the remainder keeps the value non-negative, since Java's % takes the
		// dividend's sign. At 15:30 UTC, hour 23 gives (23h − 15.5h + 24h) % 24h = 7.5h, a +7:30
		// zone reading 23:00, and hour 1 gives 9.5h.
		long offset = (hour * 3600000L - System.currentTimeMillis() % DAY + DAY) % DAY;
		// Offsets over half a day become negative ones, so 20h becomes −4h, keeping the zone
		// within 12 hours of UTC and within int range.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "local"));
	}

	/**
	 * Stores one reading through the local data manager under patient local().
	 */
	private static void reading(int bps, int bpd, int pulse, long time) {
		BloodPressure bp = new BloodPressure();
		bp.setBps(bps);
		bp.setBpd(bpd);
		bp.setPulse(pulse);
		bp.setCreateTime(time);
		BloodPressureDataManager.getInstance(null).AddBloodPressure(bp, local());
	}

	private static List<BloodPressureEntity> readings() {
		List<BloodPressureEntity> list = BloodPressureDataManager.getInstance(null)
				.GetBloodPressureListByLocalPatientId(local());
		// Sorted with the entity's own comparator so that index 0 has a fixed meaning for the
		// callers.
		java.util.Collections.sort(list, new BloodPressureEntity.CreateDateComparator());
		return list;
	}

	/**
	 * Joins the three shown values as high/low/rate to match the assertions' format.
	 */
	private static String values(Activity curve) {
		return text(curve, R.id.blood_item_high_blood) + "/" + text(curve, R.id.blood_item_low_blood)
				+ "/" + text(curve, R.id.blood_item_rate_heard);
	}

}
