/*
 * Robolectric tests for the local data managers. Each test starts from an empty database with a
 * saved session for patient 7 and that patient stored as synced. The tests check that re-adding a
 * patient replaces its row, and that prescription states move through created, updated and
 * deleted. They also check that a deleted synced row survives only in the unsynced data, and that
 * today's history filters on take time.
 */
package com.privaria.cdm.android.common.data;

import static org.junit.Assert.*;

import com.privaria.cdm.android.common.dao.entity.BaseDataEntity;
import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.data.sync.SyncManager;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;
import com.privaria.cdm.android.common.entity.Session;
import com.privaria.cmdpatient.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Rules of the local data layer, through the managers as the screens call them: managers without a
 * context, a patient row updated rather than duplicated, deleted rows, and today's medicine history.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	private PatientEntity me;

	@Before
	public void login() {
		// Clearing first stops rows left by an earlier test from changing the counts asserted
		// below.
		Screens.clearDatabase();
		SessionManager.getInstance(null).saveSession(new Session(7, "s", "public", "", false));
		PatientFull p = new PatientFull();
		p.setId(7);
		p.setFirstName("张三");
		me = PatientDataManager.getInstance(null).AddPatient(p, State.SYNCED);
	}

	static Prescription drug(String name) {
		Prescription p = new Prescription();
		p.setDrugName(name);
		p.setSize(1);
		// 7 x 3600000 ms is seven hours, so this field holds 25200000.
		p.setTime_1(7 * 3600000);
		return p;
	}

	@Test
	public void managersWorkWithNullContextAndPatientRowIsUpdatedNotDuplicated() {
		PatientFull again = new PatientFull();
		again.setId(7);
		again.setFirstName("李四");
		PatientDataManager.getInstance(null).AddPatient(again);
		// Same id 7 as in login, so the expected result is one row whose name has changed, not two
		// rows.
		assertEquals(1, PatientDataManager.getInstance(null).getmPatientList().size());
		assertEquals("李四", PatientDataManager.getInstance(null).GetPatientProfile().getFirstName());
		assertEquals(0, ConfigurationManager.getInstance(null).GetLastSyncTime());
	}

	@Test
	public void createdRowsAreRemovedSyncedRowsMarkedDeletedAndLeftOut() {
		PrescriptionDataManager m = PrescriptionDataManager.getInstance(null);
		PrescriptionEntity created = m.AddPrescription(drug("阿司匹林"), me.getId());
		PrescriptionEntity synced = m.AddPrescription(drug("硝苯地平"), me.getId());
		synced.setState(State.SYNCED);
		// Written straight through the DAO so the second row becomes SYNCED without going through
		// a sync.
		com.privaria.cdm.android.common.dao.RecordDao.prescriptions(BaseDataManager.getDatabase()).update(synced);
		assertEquals(State.CREATED, m.getmPrescriptionList().get(0).getState());
		synced = m.getmPrescriptionList().get(1);
		synced.getPrescription().setSize(2);
		m.ModifyPrescription(synced);
		assertEquals(State.UPDATED, m.getmPrescriptionList().get(1).getState());

		// Index 0 is deleted twice, removing both rows in turn. The test expects the created row
		// to vanish entirely. The updated row should only be marked DELETED, which hides it from
		// the list but makes it the single unsynced entry.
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
		// One record now and one 48 hours earlier; only the first should count as today.
		for (long t : new long[] { now, now - 2 * 86400000L }) {
			PrescriptionHistory h = new PrescriptionHistory();
			h.setDrugName("阿司匹林");
			h.setTakeTime(t);
			m.AddPrescription(h, me.getId(), State.CREATED);
		}
		assertEquals(2, m.getmPrescriptionHistorysList().size());
		assertEquals(1, m.GetPrescriptionListOfToday().size());
	}
}
