/*
 * Works on the prescription plans of the logged-in patient. Reads resolve that patient's local id
 * through PatientDataManager. Writes set the sync state that SyncManager later uses to decide what
 * to send: edits to synced rows become UPDATED, and deletions go through RecordDao.delete.
 */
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
	 * getmPrescriptionList每次都从数据库读取，没有要刷新的；留给调用它的界面
	 */
	public void Refresh() {
	}

	/**
	 * 登录患者未删除的用药计划，未登录时为空
	 */
	public List<PrescriptionEntity> getmPrescriptionList() {
		// Having no session and having no stored patient both give an empty list rather than null.
		PatientEntity patient = PatientDataManager.getInstance(null).GetPatientEntity();
		if (patient == null) {
			return new ArrayList<PrescriptionEntity>();
		}
		return dao().FectchUndeletedByLocalPatientId(patient.getId());
	}

	/**
	 * 新增的用药计划为CREATED
	 */
	public PrescriptionEntity AddPrescription(Prescription prescription, int localPatientId) {
		return dao().add(prescription, localPatientId, State.CREATED);
	}

	/**
	 * 已同步的行改为UPDATED，新建的仍为CREATED
	 */
	public boolean ModifyPrescription(PrescriptionEntity entity) {
		// CREATED rows stay CREATED so the server still receives them as new; UPDATED and DELETED
		// rows keep their state.
		if (entity.getState() == State.SYNCED) {
			entity.setState(State.UPDATED);
		}
		// The update also rewrites the blob and takes entity_id from the record's id.
		return dao().update(entity);
	}

	/**
	 * 新建的行直接删除，其它行标记为DELETED，同步后删除
	 */
	public boolean DeletePrescription(PrescriptionEntity entity) {
		return dao().delete(entity);
	}
}
