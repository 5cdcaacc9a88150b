package com.privaria.cdm.android.common.data;

import android.content.Context;

import com.privaria.cdm.android.common.dao.RecordDao;
import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.entity.Prescription;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录患者的用药计划
 */
public class PrescriptionDataManager extends BaseDataManager {

	private static PrescriptionDataManager instance;
	private List<PrescriptionEntity> mPrescriptionList;

	private PrescriptionDataManager() {
	}

	public static synchronized PrescriptionDataManager getInstance(Context context) {
		appContext(context);
		if (instance == null) {
			instance = new PrescriptionDataManager();
		}
		return instance;
	}

	private RecordDao<Prescription, PrescriptionEntity> dao() {
		return RecordDao.prescriptions(getDatabase());
	}

	/**
	 * 重新读取登录患者未删除的用药计划
	 */
	public void Refresh() {
		List<PrescriptionEntity> list = new ArrayList<PrescriptionEntity>();
		PatientEntity patient = PatientDataManager.getInstance(null).GetPatientEntity();
		if (patient != null) {
			List<PrescriptionEntity> all = dao().FectchByLocalPatientId(patient.getId());
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getState() != State.DELETED) {
					list.add(all.get(i));
				}
			}
		}
		mPrescriptionList = list;
	}

	public List<PrescriptionEntity> getmPrescriptionList() {
		Refresh();
		return mPrescriptionList;
	}

	/**
	 * 新增的用药计划为CREATED
	 */
	public PrescriptionEntity AddPrescription(Prescription prescription, int localPatientId) {
		PrescriptionEntity entity = new PrescriptionEntity(0, State.CREATED, 0,
				prescription.getId(), localPatientId, prescription);
		long id = dao().insert(entity);
		if (id == -1) {
			return null;
		}
		entity.setId((int) id);
		return entity;
	}

	/**
	 * 已同步的行改为UPDATED，新建的仍为CREATED
	 */
	public boolean ModifyPrescription(PrescriptionEntity entity) {
		if (entity.getState() == State.SYNCED) {
			entity.setState(State.UPDATED);
		}
		return dao().update(entity);
	}

	/**
	 * 新建的行直接删除，其它行标记为DELETED，同步后删除
	 */
	public boolean DeletePrescription(PrescriptionEntity entity) {
		return dao().delete(entity);
	}
}
