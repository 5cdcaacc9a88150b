package com.privaria.cmdpatient.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.data.*;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.*;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.utils.CommonUtils;
import com.privaria.stubserver.ClinicServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 7, 8, 10 and 13 through the screens: local data, then sync with the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
	private Context app;
	private PatientEntity me;

	@Before
	public void loggedIn() {
		app = RuntimeEnvironment.getApplication();
		SyncFixture.clearDatabase(app);
		me = SyncFixture.serverPatient(app);
		DataConfig.isNetVisible = true;
	}

	private List<JsonObject> onServer(String kind) {
		return ClinicServer.startForApp().recordsOf(me.getPatient().getId(), kind);
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private Prescription drug(String name, boolean am, boolean moon) {
		Prescription p = new Prescription();
		p.setDrugName(name);
		p.setSize(1);
		p.setTime_1(am ? 7 * 3600000 : -1);
		p.setTime_2(moon ? 13 * 3600000 : -1);
		PrescriptionDataManager.getInstance(app).AddPrescription(p, me.getId());
		return p;
	}

	@Test
	public void todaysMedicineGroupsByPeriodAndCheckingRecordsHistory() {
		drug("阿司匹林", true, false);
		drug("硝苯地平", true, true);
		MainActivity main = open(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.medicine_am_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(5, adapter.getCount()); // 早 + 2, 中 + 1
		View header = adapter.getView(0, null, list);
		assertEquals("早", ((TextView) header.findViewById(R.id.medicine_item_title_time)).getText());
		assertEquals("未服药", ((TextView) header.findViewById(R.id.medicine_item_title_state)).getText());
		((CheckBox) header.findViewById(R.id.medicine_item_title_check)).setChecked(true);
		List<com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity> today =
				PrescriptionHistorysDataManager.getInstance(app).GetPrescriptionListOfToday();
		assertEquals(2, today.size());
		assertEquals(CommonUtils.getZeroTime() + 7 * 3600000L, today.get(0).getPrescription().getTakeTime());
		header = adapter.getView(0, null, list);
		assertEquals("已服药", ((TextView) header.findViewById(R.id.medicine_item_title_state)).getText());
		assertEquals("未服药", ((TextView) adapter.getView(3, null, list)
				.findViewById(R.id.medicine_item_title_state)).getText());
	}

	@Test
	public void planIsAddedEditedAndDeletedAndSynced() throws Exception {
		MedicinePlanActivity plan = open(MedicinePlanActivity.class, null);
		plan.findViewById(R.id.title_right).performClick();
		Intent add = shadowOf(plan).getNextStartedActivity();
		EditMedicinePlanActivity edit = open(EditMedicinePlanActivity.class, add);
		edit.findViewById(R.id.edit_medicine_plan_save).performClick();
		assertTrue(PrescriptionDataManager.getInstance(app).getmPrescriptionList().isEmpty());
		((EditText) edit.findViewById(R.id.edit_medicine_plan_name)).setText("阿司匹林");
		((CheckBox) edit.findViewById(R.id.edit_medicine_plan_am)).setChecked(true);
		((SeekBar) edit.findViewById(R.id.edit_medicine_plan_seek)).setProgress(3);
		edit.findViewById(R.id.edit_medicine_plan_save).performClick();
		until(edit::isFinishing);
		assertEquals(1, onServer("prescription").size());
		assertEquals(1.5, onServer("prescription").get(0).get("size").getAsDouble(), 0);

		plan = open(MedicinePlanActivity.class, null);
		ListView list = (ListView) plan.findViewById(R.id.medicine_plan_list);
		list.performItemClick(null, 0, 0);
		edit = open(EditMedicinePlanActivity.class, shadowOf(plan).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.edit_medicine_plan_name)).setText("硝苯地平");
		edit.findViewById(R.id.edit_medicine_plan_save).performClick();
		until(edit::isFinishing);
		PrescriptionEntity row = PrescriptionDataManager.getInstance(app).getmPrescriptionList().get(0);
		assertEquals(State.SYNCED, row.getState());
		assertEquals("硝苯地平", onServer("prescription").get(0).get("drugName").getAsString());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> list.getAdapter().getCount() == 0);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(onServer("prescription").get(0).get("deleteFlag").getAsBoolean());
		assertTrue(new com.privaria.cdm.android.common.data.sync.SyncManager(app).GetLocalUnSyncData().isEmpty());
	}

	@Test
	public void bloodPressureInputSavesAndSyncs() throws Exception {
		BloodInputActivity input = open(BloodInputActivity.class, null);
		input.findViewById(R.id.blood_input_save).performClick();
		until(input::isFinishing);
		assertEquals(1, BloodPressureDataManager.getInstance(app).GetBloodPressureListByLocalPatientId(me.getId()).size());
		assertEquals(1, onServer("bloodpressure").size());
	}

	@Test
	public void backupDownloadsThenUploadsAndShowsTheSyncTime() throws Exception {
		Prescription other = new Prescription(); // from another device of the same patient
		other.setDrugName("二甲双胍");
		other.setTime_3(19 * 3600000);
		assertTrue(RestClient.syncPatientData(other).getResult());
		BloodPressure bp = new BloodPressure();
		bp.setBps(130);
		bp.setCreateTime(System.currentTimeMillis());
		BloodPressureDataManager.getInstance(app).AddBloodPressure(bp, me.getId());

		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.main_tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView label = (TextView) main.findViewById(R.id.person_center_updatetime);
		assertEquals("您还没有同步过数据", label.getText().toString());
		main.findViewById(R.id.person_center_backup).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("同步成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("二甲双胍", PrescriptionDataManager.getInstance(app).getmPrescriptionList().get(0)
				.getPrescription().getDrugName());
		assertEquals(1, onServer("bloodpressure").size());
		long time = ConfigurationManager.getInstance(app).GetLastSyncTime();
		assertEquals("上次同步时间:" + CommonUtils.getFromLong(time, "MM-dd HH:mm"), label.getText().toString());

		main.findViewById(R.id.person_center_backup).performClick();
		until(() -> "没有数据需要同步！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
