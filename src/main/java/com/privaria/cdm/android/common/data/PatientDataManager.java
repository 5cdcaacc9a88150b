/*
 * Keeps local patient rows and finds the logged-in patient by matching the session's user id
 * against each row's entity_id. Other managers and SyncManager call GetPatientEntity to learn the
 * local patient id that owns records. Each lookup reads the full patient list and scans it.
 */
package com.privaria.cdm.android.common.data;

import android.content.Context;

import com.privaria.cdm.android.common.dao.PatientDao;
import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.Session;

import java.util.List;

/**
 * 本地患者：登录的患者自己（entity_id为会话的用户id）和从搜索添加的好友
 */
public class PatientDataManager extends BaseDataManager {

	private static PatientDataManager instance;

	private PatientDataManager() {
	}

	public static synchronized PatientDataManager getInstance(Context context) {
		appContext(context);
		if (instance == null) {
			instance = new PatientDataManager();
		}
		return instance;
	}

	private PatientDao dao() {
		return new PatientDao(getDatabase());
	}

	/**
	 * 登录患者的本地数据，未登录或本地没有时为null
	 */
	public PatientEntity GetPatientEntity() {
		// getInstance(null) reuses the stored application context, so this works from any caller
		// once a context has been recorded.
		Session session = SessionManager.getInstance(null).getSession();
		if (session == null) {
			return null;
		}
		return findByEntityId(session.getUserId());
	}

	public PatientFull GetPatientProfile() {
		PatientEntity entity = GetPatientEntity();
		return entity == null ? null : entity.getPatient();
	}

	public List<PatientEntity> getmPatientList() {
		return dao().FectchAllPatients();
	}

	/**
	 * 从服务器得到的患者（好友）存为已同步
	 */
	public PatientEntity AddPatient(PatientFull patient) {
		return AddPatient(patient, State.SYNCED);
	}

	/**
	 * 已存在的患者（同一id）更新其行，否则新增一行
	 */
	public PatientEntity AddPatient(PatientFull patient, int state) {
		PatientDao dao = dao();
		// Looking up by server id keeps one row per patient: a second AddPatient for the same id
		// updates the row instead of inserting.
		PatientEntity entity = findByEntityId(patient.getId());
		if (entity != null) {
			entity.setState(state);
			entity.setPatient(patient);
			if (!dao.updatePatientData(entity)) {
				return null;
			}
		} else if (dao.insertPatient(new PatientEntity(0, state, 0, patient.getId(), patient)) == -1) {
			return null;
		}
		// Reading the row again returns it with its assigned local id, which the inserted object
		// lacks.
		return findByEntityId(patient.getId());
	}

	public boolean ModifyPatient(PatientEntity entity) {
		return dao().updatePatientData(entity);
	}

	private PatientEntity findByEntityId(long entityId) {
		List<PatientEntity> list = dao().FectchAllPatients();
		for (int i = 0; i < list.size(); i++) {
			// The first match wins; the result is null when no row has this server id, for example
			// before the logged-in patient has been saved.
			if (list.get(i).getEntity_id() == entityId) {
				return list.get(i);
			}
		}
		return null;
	}
}
