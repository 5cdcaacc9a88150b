package com.privaria.cmdpatient.data;

import static com.privaria.cmdpatient.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.data.*;
import com.privaria.cdm.android.common.data.sync.SyncManager;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.*;
import com.privaria.cmdpatient.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Today's medicines, the medicine plan and the backup through the screens: local data, then sync with
 * the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {
	/**
	 * Server-side id of the patient that setUp logged in; onServer filters by it.
	 */
	private long id;

	@Before
	public void setUp() {
		id = loggedIn(phone(), "周一");
	}

	private List<JsonObject> onServer(String kind) {
		return server().recordsOf(id, kind);
	}

	/**
	 * Slot times are millisecond offsets from midnight: 7 * 3600000 = 25,200,000 ms is 07:00 and
	 * 13 * 3600000 is 13:00, and -1 is passed for a slot that is not wanted.
	 */
	private static void drug(String name, boolean am, boolean moon) {
		Prescription p = new Prescription();
		p.setDrugName(name);
		p.setSize(1);
		p.setTime_1(am ? 7 * 3600000 : -1);
		p.setTime_2(moon ? 13 * 3600000 : -1);
		PrescriptionDataManager.getInstance(null).AddPrescription(p, local());
	}

	@Test
	public void todaysMedicineGroupsByPeriodAndCheckingRecordsHistory() throws Exception {
		drug("阿司匹林", true, false);
		drug("硝苯地平", true, true);
		MainActivity main = open(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.medicine_am_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(5, adapter.getCount()); // 早 + 2, 中 + 1
		View header = adapter.getView(0, null, list);
		assertEquals("早 未服药", texts(header.findViewById(R.id.medicine_item_title_time)) + " "
				+ texts(header.findViewById(R.id.medicine_item_title_state)));
		((CheckBox) header.findViewById(R.id.medicine_item_title_check)).setChecked(true);
		// Checking a period's header box records one history entry per medicine in that period, so
		// two morning medicines give two entries.
		List<com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity> today =
				PrescriptionHistorysDataManager.getInstance(null).GetPrescriptionListOfToday();
		assertEquals(2, today.size());
		// The take time is the slot offset added to today's midnight, i.e. 07:00 today.
		assertEquals(CommonUtils.getZeroTime() + 7 * 3600000L, today.get(0).getPrescription().getTakeTime());
		// The row view is asked for again, so the state is read as the adapter now renders it, not
		// from the old header view.
		assertEquals("已服药", texts(adapter.getView(0, null, list).findViewById(R.id.medicine_item_title_state)));
		assertEquals("未服药", texts(adapter.getView(3, null, list).findViewById(R.id.medicine_item_title_state)));
		// Runs pending main-looper work so the list has laid out the child rows that tap measures.
		idle();
		tap(list, 0); // a header row, taken (its box disabled) or not, takes no item click
		tap(list, 3);
		// Neither header tap may start a screen; only a medicine row does, as rows 1 and 2 below
		// the first header are.
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(list, 1);
		assertEquals(MedicineHistoryActivity.class.getName(), nextScreen(main));
	}

	/** A finger tap near the row's left end (a header's label), as the list itself takes it. */
	private static void tap(ListView list, int row) {
		// The y coordinate is the middle of the row's child view; the child index equals the list
		// position only while the list shows its first row at the top.
		float x = 40, y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the clock by a second lets the tap handling that the ListView posts with a
		// delay run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void planIsAddedEditedAndDeletedAndSynced() throws Exception {
		MedicinePlanActivity plan = open(MedicinePlanActivity.class, null);
		click(plan, R.id.title_right);
		EditMedicinePlanActivity edit = open(EditMedicinePlanActivity.class, next(plan));
		click(edit, R.id.edit_medicine_plan_save);
		// Saving with an empty name stores no prescription.
		assertTrue(PrescriptionDataManager.getInstance(null).getmPrescriptionList().isEmpty());
		type(edit, R.id.edit_medicine_plan_name, "阿司匹林");
		((CheckBox) edit.findViewById(R.id.edit_medicine_plan_am)).setChecked(true);
		((SeekBar) edit.findViewById(R.id.edit_medicine_plan_seek)).setProgress(3);
		// With seek progress 3, the server is expected to hold size 1.5 for the new prescription.
		click(edit, R.id.edit_medicine_plan_save);
		// Saving syncs off the main thread, so the test waits for the editor to finish before
		// reading the server.
		until(edit::isFinishing);
		assertEquals(1, onServer("prescription").size());
		assertEquals(1.5, onServer("prescription").get(0).get("size").getAsDouble(), 0);

		// A fresh plan screen loads the list from the local store, so the new row appears.
		plan = open(MedicinePlanActivity.class, null);
		ListView list = (ListView) plan.findViewById(R.id.medicine_plan_list);
		list.performItemClick(null, 0, 0);
		edit = open(EditMedicinePlanActivity.class, next(plan));
		type(edit, R.id.edit_medicine_plan_name, "硝苯地平");
		click(edit, R.id.edit_medicine_plan_save);
		until(edit::isFinishing);
		PrescriptionEntity row = PrescriptionDataManager.getInstance(null).getmPrescriptionList().get(0);
		// After an edit is saved, the local row is marked SYNCED, i.e. it has reached the server.
		assertEquals(State.SYNCED, row.getState());
		assertEquals("硝苯地平", onServer("prescription").get(0).get("drugName").getAsString());

		// A long click asks for confirmation in a dialog; its positive button deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> list.getAdapter().getCount() == 0);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// The server keeps the record with deleteFlag set instead of dropping it.
		assertTrue(onServer("prescription").get(0).get("deleteFlag").getAsBoolean());
		// No local changes are left waiting to sync after the delete.
		assertTrue(new SyncManager(null).GetLocalUnSyncData().isEmpty());
	}

	@Test
	public void backupDownloadsThenUploadsAndShowsTheSyncTime() throws Exception {
		Prescription other = new Prescription(); // from another device of the same patient
		other.setDrugName("二甲双胍");
		other.setTime_3(19 * 3600000);
		Prescription stopped = new Prescription(); // and one deleted there: not downloaded
		stopped.setDrugName("阿司匹林");
		// Synced once first so the server returns its stored copy, which is then flagged as
		// deleted and synced again.
		stopped = (Prescription) RestClient.syncPatientData(stopped).getRestEntity();
		stopped.setDeleteFlag(true);
		assertTrue(RestClient.syncPatientData(other).getResult() && RestClient.syncPatientData(stopped).getResult());
		BloodPressure bp = new BloodPressure();
		bp.setBps(130);
		bp.setCreateTime(System.currentTimeMillis());
		// A local blood pressure reading not yet on the server, to be uploaded by the backup.
		BloodPressureDataManager.getInstance(null).AddBloodPressure(bp, local());

		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.main_tab_mine);
		assertEquals("您还没有同步过数据", text(main, R.id.person_center_updatetime));
		click(main, R.id.person_center_backup);
		toast("同步成功！");
		List<PrescriptionEntity> drugs = PrescriptionDataManager.getInstance(null).getmPrescriptionList();
		// Only the prescription not flagged as deleted is downloaded.
		assertEquals(1, drugs.size());
		assertEquals("二甲双胍", drugs.get(0).getPrescription().getDrugName());
		assertEquals(1, onServer("bloodpressure").size());
		// The label shows the stored last sync time in MM-dd HH:mm form.
		long time = ConfigurationManager.getInstance(null).GetLastSyncTime();
		assertEquals("上次同步时间:" + CommonUtils.getFromLong(time, "MM-dd HH:mm"), text(main, R.id.person_center_updatetime));

		click(main, R.id.person_center_backup);
		// A second backup with nothing new gives a different toast.
		toast("没有数据需要同步！");
	}
}
