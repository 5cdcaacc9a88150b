package com.privaria.cdm.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * PrescriptionHistory表：state、entity（Parcel序列化的blob）、entity_id（服务器id）、entity_ts、patient_id（本地患者id）
 */
public class PrescriptionHistoryDao extends BaseDao {

	public static final String TABLE_NAME = "PrescriptionHistory";

	protected static final String TAG = "PrescriptionHistoryDao";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, state INTEGER, entity BLOB,"
			+ " entity_id INTEGER, entity_ts INTEGER, patient_id INTEGER)";

	public PrescriptionHistoryDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	public byte[] PrescriptionHistory2Bytes(PrescriptionHistory history) {
		final Parcel parcel = Parcel.obtain();
		try {
			parcel.writeValue(history);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}

	public PrescriptionHistory Bytes2PrescriptionHistory(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			return (PrescriptionHistory) parcel.readValue(PrescriptionHistory.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	public long insertPrescriptionHistory(PrescriptionHistoryEntity data) {
		ContentValues v = new ContentValues();
		v.put("state", data.getState());
		v.put("entity", PrescriptionHistory2Bytes(data.getPrescription()));
		v.put("entity_id", data.getPrescription().getId());
		v.put("entity_ts", System.currentTimeMillis());//单位：毫秒
		v.put("patient_id", data.getLocalPatientId());
		return mSQLiteDatabase.insert(TABLE_NAME, "entity_ts", v);
	}

	/**
	 * 按本地id更新状态、blob和服务器id
	 */
	public boolean updatePrescriptionHistoryData(PrescriptionHistoryEntity data) {
		ContentValues v = new ContentValues();
		v.put("state", data.getState());
		v.put("entity", PrescriptionHistory2Bytes(data.getPrescription()));
		v.put("entity_id", data.getPrescription().getId());
		v.put("entity_ts", System.currentTimeMillis());//单位：毫秒
		return mSQLiteDatabase.update(TABLE_NAME, v, "id=?", new String[] { String.valueOf(data.getId()) }) > 0;
	}

	public boolean UpdateStateToSynced(int dataId) {
		ContentValues v = new ContentValues();
		v.put("state", State.SYNCED);
		return mSQLiteDatabase.update(TABLE_NAME, v, "id=?", new String[] { String.valueOf(dataId) }) > 0;
	}

	/**
	 * 新建或已删除的行直接删除，其它行标记为删除，等待同步
	 */
	public boolean deletePrescriptionHistoryData(PrescriptionHistoryEntity data) {
		if (data.getState() == State.CREATED || data.getState() == State.DELETED) {
			return mSQLiteDatabase.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(data.getId()) }) > 0;
		} else {
			ContentValues v = new ContentValues();
			v.put("state", State.DELETED);
			return mSQLiteDatabase.update(TABLE_NAME, v, "id=?", new String[] { String.valueOf(data.getId()) }) > 0;
		}
	}

	public List<PrescriptionHistoryEntity> FectchUnSyncPrescriptionHistorys() {
		return cursor2List(mSQLiteDatabase.query(TABLE_NAME, null, "state!=?", new String[] { String.valueOf(State.SYNCED) }, null, null, null));
	}

	public List<PrescriptionHistoryEntity> FectchAllPrescriptionHistorys() {
		return cursor2List(mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null));
	}

	public List<PrescriptionHistoryEntity> FectchPrescriptionHistorysByLocalPatientId(int localPatientId) {
		return cursor2List(mSQLiteDatabase.query(TABLE_NAME, null, "patient_id=?", new String[] { String.valueOf(localPatientId) }, null, null, null));
	}

	public List<PrescriptionHistoryEntity> FectchPrescriptionHistorysByEntityId(long entityId) {
		return cursor2List(mSQLiteDatabase.query(TABLE_NAME, null, "entity_id=?", new String[] { String.valueOf(entityId) }, null, null, null));
	}

	private List<PrescriptionHistoryEntity> cursor2List(Cursor cursor) {
		List<PrescriptionHistoryEntity> resultList = new ArrayList<PrescriptionHistoryEntity>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					byte[] entity = cursor.getBlob(cursor.getColumnIndex("entity"));
					long entity_ts = cursor.getLong(cursor.getColumnIndex("entity_ts"));
					long entity_id = cursor.getLong(cursor.getColumnIndex("entity_id"));
					int patient_id = cursor.getInt(cursor.getColumnIndex("patient_id"));

					resultList.add(new PrescriptionHistoryEntity(id, state, entity_ts, entity_id, patient_id, Bytes2PrescriptionHistory(entity)));

					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}
		return resultList;
	}
}
