/*
 * One generic DAO serves the three per-patient record tables: a factory method picks the table
 * name, record class and row constructor. Each record is stored as a Parcel-marshalled blob beside
 * its sync state, server id, timestamp and local patient id. Writes go through values(), which
 * serializes the record; reads go through cursor2List, which unmarshalls each blob and rebuilds a
 * row through the RowFactory. Deleting depends on the sync state: rows the server never saw are
 * removed, and others are flagged DELETED for a later sync.
 */
package com.privaria.cdm.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.privaria.cdm.android.common.dao.entity.BloodPressureEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionEntity;
import com.privaria.cdm.android.common.dao.entity.PrescriptionHistoryEntity;
import com.privaria.cdm.android.common.dao.entity.RecordEntity;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.BaseEntity;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.entity.PrescriptionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者记录表（Prescription、PrescriptionHistory、BloodPressure）：
 * state、entity（Parcel序列化的blob）、entity_id（服务器id）、entity_ts、patient_id（本地患者id）
 */
public class RecordDao<E extends BaseEntity & Parcelable, T extends RecordEntity<E>> extends BaseDao {

	/**
	 * These constants are both the table names and the arguments passed to createTable when the
	 * database is set up.
	 */
	public static final String PRESCRIPTION = "Prescription";
	public static final String PRESCRIPTION_HISTORY = "PrescriptionHistory";
	public static final String BLOOD_PRESSURE = "BloodPressure";

	/**
	 * 由表中的一行生成行对象
	 */
	public interface RowFactory<E, T> {
		/**
		 * The argument order matches the RecordEntity subclass constructors, so a constructor
		 * reference such as PrescriptionEntity::new fits.
		 */
		T create(int id, int state, long entity_ts, long entity_id, int localPatientId, E record);
	}

	private final String mTableName;
	/**
	 * Supplies the class loader for reading blobs and casts the unmarshalled value back to E.
	 */
	private final Class<E> mRecordClass;
	private final RowFactory<E, T> mRowFactory;

	private RecordDao(SQLiteDatabase sqliteDatabase, String tableName, Class<E> recordClass,
			RowFactory<E, T> rowFactory) {
		super(sqliteDatabase);
		this.mTableName = tableName;
		this.mRecordClass = recordClass;
		this.mRowFactory = rowFactory;
	}

	public static RecordDao<Prescription, PrescriptionEntity> prescriptions(SQLiteDatabase sqliteDatabase) {
		return new RecordDao<Prescription, PrescriptionEntity>(sqliteDatabase, PRESCRIPTION,
				Prescription.class, PrescriptionEntity::new);
	}

	public static RecordDao<PrescriptionHistory, PrescriptionHistoryEntity> prescriptionHistorys(SQLiteDatabase sqliteDatabase) {
		return new RecordDao<PrescriptionHistory, PrescriptionHistoryEntity>(sqliteDatabase, PRESCRIPTION_HISTORY,
				PrescriptionHistory.class, PrescriptionHistoryEntity::new);
	}

	public static RecordDao<BloodPressure, BloodPressureEntity> bloodPressures(SQLiteDatabase sqliteDatabase) {
		return new RecordDao<BloodPressure, BloodPressureEntity>(sqliteDatabase, BLOOD_PRESSURE,
				BloodPressure.class, BloodPressureEntity::new);
	}

	/**
	 * Every record table gets the base columns plus patient_id, which cursor2List and
	 * FectchUndeletedByLocalPatientId depend on.
	 */
	public static String createTable(String tableName) {
		return createTable(tableName, ", patient_id INTEGER");
	}

	public Class<E> getRecordClass() {
		return mRecordClass;
	}

	private byte[] record2Bytes(E record) {
		// The Parcel comes from the pool and is recycled in finally, even if writing throws.
		final Parcel parcel = Parcel.obtain();
		try {
			// writeValue puts a type tag ahead of the Parcelable, so readValue in bytes2Record can
			// rebuild it without extra type information.
			parcel.writeValue(record);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}

	private E bytes2Record(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			// unmarshall leaves the position at the end of the data, so it must be rewound to 0
			// before readValue.
			parcel.setDataPosition(0);
			// The cast throws ClassCastException if the blob holds a type other than this DAO's
			// record class.
			return mRecordClass.cast(parcel.readValue(mRecordClass.getClassLoader()));
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * 状态、blob、服务器id（取自记录）和修改时间
	 */
	private ContentValues values(T data) {
		ContentValues v = new ContentValues();
		v.put("state", data.getState());
		v.put("entity", record2Bytes(data.getRecord()));
		// The entity_id column is taken from the record's own id, not from the row's entity_id
		// field, so callers change the server id by setting it on the record.
		v.put("entity_id", data.getRecord().getId());
		// Every insert and update stamps the current time and ignores the row's entity_ts field.
		v.put("entity_ts", System.currentTimeMillis());//单位：毫秒
		return v;
	}

	private long insert(T data) {
		ContentValues v = values(data);
		// patient_id is written only on insert, so update never changes which patient owns a row.
		v.put("patient_id", data.getLocalPatientId());
		// insert returns the new rowid, or -1 on failure.
		return mSQLiteDatabase.insert(mTableName, "entity_ts", v);
	}

	/**
	 * 新增一行（服务器id取自record），返回带有本地id的行，失败时为null
	 */
	public T add(E record, int localPatientId, int state) {
		// Local id 0 and entity_ts 0 are placeholders. The returned row gets the real id, but its
		// entity_ts stays 0 while the stored column holds the insert time.
		T row = mRowFactory.create(0, state, 0, record.getId(), localPatientId, record);
		long id = insert(row);
		if (id == -1) {
			return null;
		}
		// The AUTOINCREMENT rowid is narrowed to int to fit the row's id field.
		row.setId((int) id);
		return row;
	}

	/**
	 * 按本地id更新状态、blob和服务器id
	 */
	public boolean update(T data) {
		// Rows are matched by local id; the result is false when no row has that id.
		return mSQLiteDatabase.update(mTableName, values(data), "id=?", new String[] { String.valueOf(data.getId()) }) > 0;
	}

	/**
	 * 新建或已删除的行直接删除，其它行标记为删除，等待同步
	 */
	public boolean delete(T data) {
		// CREATED rows never reached the server, so they are simply removed. DELETED rows are also
		// removed outright, which SyncManager relies on once the server has accepted a deletion.
		if (data.getState() == State.CREATED || data.getState() == State.DELETED) {
			return mSQLiteDatabase.delete(mTableName, "id=?", new String[] { String.valueOf(data.getId()) }) > 0;
		} else {
			ContentValues v = new ContentValues();
			// Only the state changes; the blob stays, so the sync can still send the record.
			v.put("state", State.DELETED);
			return mSQLiteDatabase.update(mTableName, v, "id=?", new String[] { String.valueOf(data.getId()) }) > 0;
		}
	}

	public List<T> FectchUnSync() {
		// Returns CREATED, UPDATED and DELETED rows for every patient; callers filter by patient
		// themselves.
		return cursor2List(mSQLiteDatabase.query(mTableName, null, "state!=?", new String[] { String.valueOf(State.SYNCED) }, null, null, null));
	}

	/**
	 * 本地患者id的未删除（非DELETED）的行
	 */
	public List<T> FectchUndeletedByLocalPatientId(int localPatientId) {
		return cursor2List(mSQLiteDatabase.query(mTableName, null, "patient_id=? AND state!=?",
				new String[] { String.valueOf(localPatientId), String.valueOf(State.DELETED) }, null, null, null));
	}

	public List<T> FectchByEntityId(long entityId) {
		// More than one row may share a server id, and all of them are returned.
		return cursor2List(mSQLiteDatabase.query(mTableName, null, "entity_id=?", new String[] { String.valueOf(entityId) }, null, null, null));
	}

	private List<T> cursor2List(Cursor cursor) {
		List<T> resultList = new ArrayList<T>();
		if (cursor != null) {
			try {
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop is
				// skipped and the list comes back empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					byte[] entity = cursor.getBlob(cursor.getColumnIndex("entity"));
					long entity_ts = cursor.getLong(cursor.getColumnIndex("entity_ts"));
					long entity_id = cursor.getLong(cursor.getColumnIndex("entity_id"));
					// This column exists only in tables made by createTable(String).
					int patient_id = cursor.getInt(cursor.getColumnIndex("patient_id"));

					resultList.add(mRowFactory.create(id, state, entity_ts, entity_id, patient_id, bytes2Record(entity)));

					cursor.moveToNext();
				}
			} finally {
				// The cursor is closed in finally, so a failing blob read still releases it.
				cursor.close();
			}
		}
		return resultList;
	}
}
