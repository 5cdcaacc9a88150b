package com.privaria.cdm.android.common.data.sync;

import android.content.Context;

import com.privaria.cdm.android.common.dao.BloodPressureDao;
import com.privaria.cdm.android.common.dao.PrescriptionDao;
import com.privaria.cdm.android.common.dao.PrescriptionHistoryDao;
import com.privaria.cdm.android.common.dao.entity.BaseDataEntity;
import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cdm.android.common.data.BaseDataManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.PrescriptionDataManager;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.BaseEntity;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录患者的用药计划、服药记录、血压与服务器之间的同步。须在后台线程调用。
 */
public class SyncManager {

	private Context mContext;
	/**
	 * 本次同步中服务器应答里最新的修改时间
	 */
	private long mLastSyncTime = 0;

	public SyncManager(Context context) {
		mContext = context;
	}

	/**
	 * 服务器上time之后变动的记录，服务器连不上时为null
	 */
	public List<BaseEntity> GetLatestSyncData(long time) {
		PatientEntity patient = PatientDataManager.getInstance(mContext).GetPatientEntity();
		if (patient == null) {
			return null;
		}
		RestResult result = RestClient.getPatientSyncData(patient.getPatient().getId(), time);
		if (result == null || !result.getResult()) {
			return null;
		}
		List<BaseEntity> list = new ArrayList<BaseEntity>();
		if (result.getRestList() != null) {
			for (Object o : result.getRestList()) {
				list.add((BaseEntity) o);
			}
		}
		return list;
	}

	/**
	 * 本地未同步的行（新建、修改、删除的）
	 */
	public List<BaseDataEntity> GetLocalUnSyncData() {
		List<BaseDataEntity> list = new ArrayList<BaseDataEntity>();
		PatientEntity patient = PatientDataManager.getInstance(mContext).GetPatientEntity();
		if (patient == null) {
			return list;
		}
		int localId = patient.getId();
		for (PrescriptionEntity e : prescriptionDao().FectchUnSyncPrescriptions()) {
			if (e.getLocalPatientId() == localId)
				list.add(e);
		}
		for (PrescriptionHistoryEntity e : historyDao().FectchUnSyncPrescriptionHistorys()) {
			if (e.getLocalPatientId() == localId)
				list.add(e);
		}
		for (BloodPressureEntity e : bloodPressureDao().FectchUnSyncBloodPressures()) {
			if (e.getLocalPatientId() == localId)
				list.add(e);
		}
		return list;
	}

	/**
	 * 把服务器的一条记录存到本地：已删除的删掉本地行，已有的（同一服务器id）更新，否则新增，都为已同步
	 */
	public boolean Sync2Local(BaseEntity entity) {
		PatientEntity patient = PatientDataManager.getInstance(mContext).GetPatientEntity();
		if (patient == null) {
			return false;
		}
		keepTime(entity);
		int localId = patient.getId();
		if (entity instanceof Prescription) {
			Prescription p = (Prescription) entity;
			List<PrescriptionEntity> rows = prescriptionDao().FectchPrescriptionsByEntityId(p.getId());
			PrescriptionEntity row = rows.isEmpty()
					? new PrescriptionEntity(0, State.SYNCED, 0, p.getId(), localId, p) : rows.get(0);
			return store(row, p, rows.isEmpty());
		} else if (entity instanceof PrescriptionHistory) {
			PrescriptionHistory h = (PrescriptionHistory) entity;
			List<PrescriptionHistoryEntity> rows = historyDao().FectchPrescriptionHistorysByEntityId(h.getId());
			PrescriptionHistoryEntity row = rows.isEmpty()
					? new PrescriptionHistoryEntity(0, State.SYNCED, 0, h.getId(), localId, h) : rows.get(0);
			return store(row, h, rows.isEmpty());
		} else if (entity instanceof BloodPressure) {
			BloodPressure b = (BloodPressure) entity;
			List<BloodPressureEntity> rows = bloodPressureDao().FectchBloodPressuresByEntityId(b.getId());
			BloodPressureEntity row = rows.isEmpty()
					? new BloodPressureEntity(0, State.SYNCED, 0, b.getId(), localId, b) : rows.get(0);
			return store(row, b, rows.isEmpty());
		}
		return false;
	}

	/**
	 * 把本地一行发送到服务器：成功后该行为已同步，删除的行被删掉
	 */
	public boolean Sync2Server(BaseDataEntity data) {
		BaseEntity entity = entityOf(data);
		if (entity == null) {
			return false;
		}
		if (data.getState() == State.DELETED) {
			if (data.getEntity_id() != 0) {
				entity.setId(data.getEntity_id());
				entity.setDeleteFlag(true);
				if (send(entity) == null) {
					return false;
				}
			}
			return remove(data);
		}
		entity.setId(data.getEntity_id());
		BaseEntity saved = send(entity);
		if (saved == null) {
			return false;
		}
		data.setState(State.SYNCED);
		return store(data, saved, false);
	}

	/**
	 * 本次同步中服务器最后应答的时间
	 */
	public long GetLastSyncTime() {
		return mLastSyncTime;
	}

	/**
	 * 同步后重新读取本地数据
	 */
	public void RefreshAllData() {
		PrescriptionDataManager.getInstance(mContext).Refresh();
	}

	private PrescriptionDao prescriptionDao() {
		return new PrescriptionDao(BaseDataManager.getDatabase());
	}

	private PrescriptionHistoryDao historyDao() {
		return new PrescriptionHistoryDao(BaseDataManager.getDatabase());
	}

	private BloodPressureDao bloodPressureDao() {
		return new BloodPressureDao(BaseDataManager.getDatabase());
	}

	private BaseEntity send(BaseEntity entity) {
		RestResult result = RestClient.syncPatientData(entity);
		if (result == null || !result.getResult() || result.getRestEntity() == null) {
			return null;
		}
		BaseEntity saved = (BaseEntity) result.getRestEntity();
		keepTime(saved);
		return saved;
	}

	private void keepTime(BaseEntity entity) {
		if (entity.getUpdateTime() > mLastSyncTime) {
			mLastSyncTime = entity.getUpdateTime();
		}
	}

	private static BaseEntity entityOf(BaseDataEntity data) {
		if (data instanceof PrescriptionEntity) {
			return ((PrescriptionEntity) data).getPrescription();
		} else if (data instanceof PrescriptionHistoryEntity) {
			return ((PrescriptionHistoryEntity) data).getPrescription();
		} else if (data instanceof BloodPressureEntity) {
			return ((BloodPressureEntity) data).getBloodPressure();
		}
		return null;
	}

	/**
	 * 用entity作为行的内容存为已同步（isNew时新增）；entity已删除时删掉该行
	 */
	private boolean store(BaseDataEntity row, BaseEntity entity, boolean isNew) {
		if (entity.isDeleteFlag()) {
			return isNew || remove(row);
		}
		row.setState(State.SYNCED);
		row.setEntity_id(entity.getId());
		if (row instanceof PrescriptionEntity) {
			PrescriptionEntity e = (PrescriptionEntity) row;
			e.setPrescription((Prescription) entity);
			return isNew ? prescriptionDao().insertPrescription(e) != -1
					: prescriptionDao().updatePrescriptionData(e);
		} else if (row instanceof PrescriptionHistoryEntity) {
			PrescriptionHistoryEntity e = (PrescriptionHistoryEntity) row;
			e.setPrescription((PrescriptionHistory) entity);
			return isNew ? historyDao().insertPrescriptionHistory(e) != -1
					: historyDao().updatePrescriptionHistoryData(e);
		} else {
			BloodPressureEntity e = (BloodPressureEntity) row;
			e.setBloodPressure((BloodPressure) entity);
			return isNew ? bloodPressureDao().insertBloodPressure(e) != -1
					: bloodPressureDao().updateBloodPressureData(e);
		}
	}

	/**
	 * 删掉本地行（DELETED状态的行由DAO直接删除）
	 */
	private boolean remove(BaseDataEntity row) {
		row.setState(State.DELETED);
		if (row instanceof PrescriptionEntity) {
			return prescriptionDao().deletePrescriptionData((PrescriptionEntity) row);
		} else if (row instanceof PrescriptionHistoryEntity) {
			return historyDao().deletePrescriptionHistoryData((PrescriptionHistoryEntity) row);
		} else {
			return bloodPressureDao().deleteBloodPressureData((BloodPressureEntity) row);
		}
	}
}
