/*
 * Singleton access to the blood pressure table. Each call builds a fresh RecordDao over the
 * current database, so results come straight from storage. Reads are filtered by local patient id
 * and leave out rows flagged DELETED.
 */
package com.privaria.cdm.android.common.data;

import android.content.Context;

import com.privaria.cdm.android.common.dao.RecordDao;
import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.entity.BloodPressure;

import java.util.List;

/**
 * 血压记录
 */
public class BloodPressureDataManager extends BaseDataManager {

	private static BloodPressureDataManager instance;

	private BloodPressureDataManager() {
	}

	public static synchronized BloodPressureDataManager getInstance(Context context) {
		// The context is recorded on every call, so a later call with null still finds an
		// application context.
		appContext(context);
		if (instance == null) {
			instance = new BloodPressureDataManager();
		}
		return instance;
	}

	private RecordDao<BloodPressure, BloodPressureEntity> dao() {
		return RecordDao.bloodPressures(getDatabase());
	}

	/**
	 * 本地患者id的未删除的血压记录
	 */
	public List<BloodPressureEntity> GetBloodPressureListByLocalPatientId(int localPatientId) {
		return dao().FectchUndeletedByLocalPatientId(localPatientId);
	}

	/**
	 * 新增的血压记录为CREATED，返回新的行，失败时为null
	 */
	public BloodPressureEntity AddBloodPressure(BloodPressure bloodPressure, int localPatientId) {
		// The fixed CREATED state makes the next sync send the reading as a new record.
		return dao().add(bloodPressure, localPatientId, State.CREATED);
	}
}
