/*
 * Syncs the logged-in patient's prescriptions, medication records and blood pressure readings in
 * both directions. GetLatestSyncData and Sync2Local bring server changes into the local tables;
 * GetLocalUnSyncData and Sync2Server send local changes out. Dispatch goes by runtime type to one
 * of three RecordDaos. Every server entity handled passes through keepTime, which keeps the
 * largest update time seen by this instance. Rows leave the pending set by becoming SYNCED or by
 * being deleted.
 */
package com.privaria.cdm.android.common.data.sync;

import android.content.Context;
import android.os.Parcelable;

import com.privaria.cdm.android.common.dao.RecordDao;
import com.privaria.cdm.android.common.dao.entity.BaseDataEntity;
import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cdm.android.common.dao.entity.RecordEntity;
import com.privaria.cdm.android.common.data.BaseDataManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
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
		// Uses the server id from the logged-in patient's profile, not the local row id.
		RestResult result = RestClient.getPatientSyncData(patient.getPatient().getId(), time);
		if (result == null || !result.getResult()) {
			return null;
		}
		List<BaseEntity> list = new ArrayList<BaseEntity>();
		if (result.getRestList() != null) {
			for (Object o : result.getRestList()) {
				// Each element is cast to BaseEntity, and an element of another type throws
				// ClassCastException.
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
		// FectchUnSync covers every patient, so addOfPatient drops rows owned by other local
		// patients.
		addOfPatient(list, prescriptionDao().FectchUnSync(), localId);
		addOfPatient(list, historyDao().FectchUnSync(), localId);
		addOfPatient(list, bloodPressureDao().FectchUnSync(), localId);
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
		// The time is tracked before dispatch, so even entities of unhandled types advance the
		// sync time.
		keepTime(entity);
		int localId = patient.getId();
		if (entity instanceof Prescription) {
			return sync2Local(prescriptionDao(), (Prescription) entity, localId);
		} else if (entity instanceof PrescriptionHistory) {
			return sync2Local(historyDao(), (PrescriptionHistory) entity, localId);
		} else if (entity instanceof BloodPressure) {
			return sync2Local(bloodPressureDao(), (BloodPressure) entity, localId);
		}
		// Types other than the three record classes are not stored and return false.
		return false;
	}

	/**
	 * 把本地一行发送到服务器：成功后该行为已同步，删除的行被删掉
	 */
	public boolean Sync2Server(BaseDataEntity data) {
		if (data instanceof PrescriptionEntity) {
			return sync2Server(prescriptionDao(), (PrescriptionEntity) data);
		} else if (data instanceof PrescriptionHistoryEntity) {
			return sync2Server(historyDao(), (PrescriptionHistoryEntity) data);
		} else if (data instanceof BloodPressureEntity) {
			return sync2Server(bloodPressureDao(), (BloodPressureEntity) data);
		}
		return false;
	}

	/**
	 * 本次同步中服务器最后应答的时间
	 */
	public long GetLastSyncTime() {
		return mLastSyncTime;
	}

	/**
	 * 各数据管理类每次都从数据库读取，同步后没有要刷新的；留给调用它的界面
	 */
	public void RefreshAllData() {
	}

	private RecordDao<Prescription, PrescriptionEntity> prescriptionDao() {
		return RecordDao.prescriptions(BaseDataManager.getDatabase());
	}

	private RecordDao<PrescriptionHistory, PrescriptionHistoryEntity> historyDao() {
		return RecordDao.prescriptionHistorys(BaseDataManager.getDatabase());
	}

	private RecordDao<BloodPressure, BloodPressureEntity> bloodPressureDao() {
		return RecordDao.bloodPressures(BaseDataManager.getDatabase());
	}

	private static void addOfPatient(List<BaseDataEntity> list, List<? extends RecordEntity<?>> rows, int localId) {
		for (RecordEntity<?> e : rows) {
			if (e.getLocalPatientId() == localId)
				list.add(e);
		}
	}

	/**
	 * 同一服务器id的本地行存在时更新，否则为本地患者新增一行（已删除的记录不新增）
	 */
	private <E extends BaseEntity & Parcelable, T extends RecordEntity<E>> boolean sync2Local(RecordDao<E, T> dao,
			E entity, int localId) {
		List<T> rows = dao.FectchByEntityId(entity.getId());
		if (rows.isEmpty()) {
			// With no local row, a server deletion needs no work and counts as success; otherwise
			// the record is added as SYNCED under the logged-in patient.
			return entity.isDeleteFlag() || dao.add(entity, localId, State.SYNCED) != null;
		}
		// Only the first local row with this server id is updated.
		return store(dao, rows.get(0), entity);
	}

	private <E extends BaseEntity & Parcelable, T extends RecordEntity<E>> boolean sync2Server(RecordDao<E, T> dao,
			T data) {
		E entity = data.getRecord();
		if (entity == null) {
			return false;
		}
		if (data.getState() == State.DELETED) {
			// entity_id 0 means the server never had the record, so the row is only removed
			// locally.
			if (data.getEntity_id() != 0) {
				entity.setId(data.getEntity_id());
				entity.setDeleteFlag(true);
				if (send(entity) == null) {
					return false;
				}
			}
			return remove(dao, data);
		}
		// New records go out with id 0, and the id in the server's reply becomes the row's
		// entity_id through store. For example, a CREATED row sent with id 0 and answered with id
		// 57 is stored as SYNCED with entity_id 57.
		entity.setId(data.getEntity_id());
		BaseEntity saved = send(entity);
		if (saved == null) {
			return false;
		}
		// store replaces the local record with the server's reply, so fields from the server
		// overwrite local ones.
		return store(dao, data, saved);
	}

	private BaseEntity send(BaseEntity entity) {
		RestResult result = RestClient.syncPatientData(entity);
		// A missing result, a false result and an empty entity are all treated as failure, which
		// leaves the row unsynced for a later attempt.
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

	/**
	 * 用entity作为行的内容存为已同步；entity已删除时删掉该行
	 */
	private <E extends BaseEntity & Parcelable, T extends RecordEntity<E>> boolean store(RecordDao<E, T> dao, T row,
			BaseEntity entity) {
		// A reply or server record carrying the delete flag removes the local row instead of
		// updating it.
		if (entity.isDeleteFlag()) {
			return remove(dao, row);
		}
		row.setState(State.SYNCED);
		row.setEntity_id(entity.getId());
		// The cast throws ClassCastException if the entity is not of this DAO's record class.
		row.setRecord(dao.getRecordClass().cast(entity));
		return dao.update(row);
	}

	/**
	 * 删掉本地行（DELETED状态的行由DAO直接删除）
	 */
	private <E extends BaseEntity & Parcelable, T extends RecordEntity<E>> boolean remove(RecordDao<E, T> dao, T row) {
		// Setting DELETED first makes RecordDao.delete remove the row instead of only flagging it.
		row.setState(State.DELETED);
		return dao.delete(row);
	}
}
