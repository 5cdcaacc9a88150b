/*
 * Lists and adds medication-taking records of the logged-in patient. The today filter loads all
 * undeleted records and keeps those whose take time falls in the current local day. Unlike the
 * prescription manager, the add method lets the caller choose the sync state.
 */
package com.privaria.cdm.android.common.data;

import android.content.Context;

import com.privaria.cdm.android.common.dao.RecordDao;
import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 登录患者的服药记录
 */
public class PrescriptionHistorysDataManager extends BaseDataManager {

	private static PrescriptionHistorysDataManager instance;

	private PrescriptionHistorysDataManager() {
	}

	public static synchronized PrescriptionHistorysDataManager getInstance(Context context) {
		appContext(context);
		if (instance == null) {
			instance = new PrescriptionHistorysDataManager();
		}
		return instance;
	}

	private RecordDao<PrescriptionHistory, PrescriptionHistoryEntity> dao() {
		return RecordDao.prescriptionHistorys(getDatabase());
	}

	/**
	 * 登录患者未删除的全部服药记录
	 */
	public List<PrescriptionHistoryEntity> getmPrescriptionHistorysList() {
		PatientEntity patient = PatientDataManager.getInstance(null).GetPatientEntity();
		if (patient == null) {
			return new ArrayList<PrescriptionHistoryEntity>();
		}
		return dao().FectchUndeletedByLocalPatientId(patient.getId());
	}

	/**
	 * 服药时间在今天（本地时区）的记录
	 */
	public List<PrescriptionHistoryEntity> GetPrescriptionListOfToday() {
		Calendar cal = Calendar.getInstance();
		// Clearing these four fields sets the calendar to midnight at the start of today in the
		// default time zone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long start = cal.getTimeInMillis();
		// Adding a day through the calendar handles month ends and days of unusual length; for
		// example, at 15:30 on a month's last day the window runs from that midnight to midnight
		// on the first of the next month.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		long end = cal.getTimeInMillis();
		List<PrescriptionHistoryEntity> all = getmPrescriptionHistorysList();
		List<PrescriptionHistoryEntity> list = new ArrayList<PrescriptionHistoryEntity>();
		for (int i = 0; i < all.size(); i++) {
			long takeTime = all.get(i).getPrescription().getTakeTime();
			// The range is half-open, so a take time exactly at the next midnight belongs to
			// tomorrow.
			if (takeTime >= start && takeTime < end) {
				list.add(all.get(i));
			}
		}
		return list;
	}

	public PrescriptionHistoryEntity AddPrescription(PrescriptionHistory history, int localPatientId, int state) {
		// The state is passed through unchanged, so a caller can store a record that is already
		// SYNCED or mark it CREATED for upload.
		return dao().add(history, localPatientId, state);
	}
}
