package com.privaria.cdm.android.common.data;

import android.content.Context;

import com.privaria.cdm.android.common.dao.RecordDao;
import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.entity.BloodPressure;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压记录
 */
public class BloodPressureDataManager extends BaseDataManager {

	private static BloodPressureDataManager instance;

	private BloodPressureDataManager() {
	}

	public static synchronized BloodPressureDataManager getInstance(Context context) {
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
		List<BloodPressureEntity> all = dao().FectchByLocalPatientId(localPatientId);
		List<BloodPressureEntity> list = new ArrayList<BloodPressureEntity>();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getState() != State.DELETED) {
				list.add(all.get(i));
			}
		}
		return list;
	}

	/**
	 * 新增的血压记录为CREATED，返回新的行，失败时为null
	 */
	public BloodPressureEntity AddBloodPressure(BloodPressure bloodPressure, int localPatientId) {
		BloodPressureEntity entity = new BloodPressureEntity(0, State.CREATED, 0,
				bloodPressure.getId(), localPatientId, bloodPressure);
		long id = dao().insert(entity);
		if (id == -1) {
			return null;
		}
		entity.setId((int) id);
		return entity;
	}
}
