package com.privaria.cdm.android.common.data;

import static org.junit.Assert.*;

import android.content.Context;

import com.privaria.cdm.android.common.dao.entity.BaseDataEntity;
import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.data.sync.SyncManager;
import com.privaria.cdm.android.common.entity.BaseEntity;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;
import com.privaria.cdm.android.common.entity.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Rules of the local data layer (issue 3), through the managers as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	private PatientEntity me;

	@Before
	public void login() {
		me = loginLocal(RuntimeEnvironment.getApplication(), 7);
	}

	static PatientEntity loginLocal(Context c, long id) {
		SyncFixture.clearDatabase(c);
		SessionManager.getInstance(c).saveSession(new Session(id, "s", "public", "", false));
		PatientFull p = new PatientFull();
		p.setId(id);
		p.setFirstName("张三");
		return PatientDataManager.getInstance(c).AddPatient(p, State.SYNCED);
	}

	static Prescription drug(String name) {
		Prescription p = new Prescription();
		p.setDrugName(name);
		p.setSize(1);
		p.setTime_1(7 * 3600000);
		return p;
	}

	@Test
	public void managersWorkWithNullContextAndPatientRowIsUpdatedNotDuplicated() {
		PatientFull again = new PatientFull();
		again.setId(7);
		again.setFirstName("李四");
		PatientDataManager.getInstance(null).AddPatient(again);
		assertEquals(1, PatientDataManager.getInstance(null).getmPatientList().size());
		assertEquals("李四", PatientDataManager.getInstance(null).GetPatientProfile().getFirstName());
		assertEquals(0, ConfigurationManager.getInstance(null).GetLastSyncTime());
	}

	@Test
	public void createdRowsAreRemovedSyncedRowsMarkedDeletedAndLeftOut() {
		PrescriptionDataManager m = PrescriptionDataManager.getInstance(null);
		PrescriptionEntity created = m.AddPrescription(drug("阿司匹林"), me.getId());
		PrescriptionEntity synced = m.AddPrescription(drug("硝苯地平"), me.getId());
		com.privaria.cdm.android.common.dao.RecordDao.prescriptions(BaseDataManager.getDatabase())
				.UpdateStateToSynced(synced.getId());
		assertEquals(State.CREATED, m.getmPrescriptionList().get(0).getState());
		synced = m.getmPrescriptionList().get(1);
		synced.getPrescription().setSize(2);
		m.ModifyPrescription(synced);
		assertEquals(State.UPDATED, m.getmPrescriptionList().get(1).getState());

		m.DeletePrescription(m.getmPrescriptionList().get(0));
		m.DeletePrescription(m.getmPrescriptionList().get(0));
		assertTrue(m.getmPrescriptionList().isEmpty());
		List<BaseDataEntity> unsynced = new SyncManager(null).GetLocalUnSyncData();
		assertEquals(1, unsynced.size());
		assertEquals(State.DELETED, unsynced.get(0).getState());
	}

	@Test
	public void todaysHistoryLeavesOutOtherDays() {
		PrescriptionHistorysDataManager m = PrescriptionHistorysDataManager.getInstance(null);
		long now = System.currentTimeMillis();
		for (long t : new long[] { now, now - 2 * 86400000L }) {
			PrescriptionHistory h = new PrescriptionHistory();
			h.setDrugName("阿司匹林");
			h.setTakeTime(t);
			m.AddPrescription(h, me.getId(), State.CREATED);
		}
		assertEquals(2, m.getmPrescriptionHistorysList().size());
		assertEquals(1, m.GetPrescriptionListOfToday().size());
	}

	@Test
	public void syncRoundTripWithTheServer() {
		Context c = RuntimeEnvironment.getApplication();
		me = SyncFixture.serverPatient(c);
		PrescriptionDataManager pm = PrescriptionDataManager.getInstance(c);
		pm.AddPrescription(drug("阿司匹林"), me.getId());
		BloodPressure bp = new BloodPressure();
		bp.setBps(120);
		bp.setBpd(80);
		bp.setCreateTime(System.currentTimeMillis());
		BloodPressureDataManager.getInstance(c).AddBloodPressure(bp, me.getId());

		SyncManager sync = new SyncManager(c);
		assertTrue(sync.GetLatestSyncData(0).isEmpty());
		List<BaseDataEntity> up = sync.GetLocalUnSyncData();
		assertEquals(2, up.size());
		for (BaseDataEntity e : up)
			assertTrue(sync.Sync2Server(e));
		assertTrue(sync.GetLocalUnSyncData().isEmpty());
		long time = sync.GetLastSyncTime();
		assertTrue(time > 0);
		PrescriptionEntity row = pm.getmPrescriptionList().get(0);
		assertTrue(row.getEntity_id() > 0);

		// delete of a synced row reaches the server and the row goes
		pm.DeletePrescription(row);
		assertTrue(new SyncManager(c).Sync2Server(new SyncManager(c).GetLocalUnSyncData().get(0)));
		List<BaseEntity> down = new SyncManager(c).GetLatestSyncData(time);
		assertEquals(1, down.size());
		assertTrue(down.get(0).isDeleteFlag());

		// another device: everything from the server lands as synced rows, deleted ones left out
		BaseDataManager.getDatabase().delete("BloodPressure", null, null);
		SyncManager other = new SyncManager(c);
		for (BaseEntity e : other.GetLatestSyncData(0))
			assertTrue(other.Sync2Local(e));
		assertTrue(pm.getmPrescriptionList().isEmpty());
		assertEquals(120, BloodPressureDataManager.getInstance(c)
				.GetBloodPressureListByLocalPatientId(me.getId()).get(0).getBloodPressure().getBps());
		assertTrue(new SyncManager(c).GetLocalUnSyncData().isEmpty());
	}
}
