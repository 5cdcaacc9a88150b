/*
 * Keeps patients in the "Patient" SQLite table, one row per patient, holding a sync state, the
 * patient object flattened to a Parcel blob, the patient's own id (entity_id) and a write time in
 * milliseconds. Every write turns the object into bytes with PatientProfileFull2Bytes, and every
 * read goes through getPatientEntity, which rebuilds each object with Bytes2PatientProfileFull.
 * Rows whose state is not SYNCED can be listed, then marked SYNCED or have their blob replaced by
 * local row id. Deleting either removes a row or only flags it DELETED, depending on its current
 * state.
 */
package com.privaria.cdm.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.PatientFull;

import java.util.ArrayList;
import java.util.List;

public class PatientDao extends BaseDao {

    public static final String TABLE_NAME = "Patient";

    protected static final String TAG = "PatientDao";


    public PatientDao(SQLiteDatabase sqliteDatabase) {
        super(sqliteDatabase);
    }

    /**
     * Parcel.writeValue writes a type tag before the data, so the bytes must be read back with
     * readValue as Bytes2PatientProfileFull does. The Parcel is recycled in finally even if
     * marshalling throws.
     */
    public byte[] PatientProfileFull2Bytes(PatientFull Patient){
       final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(Patient);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reverses PatientProfileFull2Bytes. The data position must go back to 0 after unmarshall, or
     * readValue would start reading at the end of the bytes. A null blob throws at profile.length.
     */
    public PatientFull Bytes2PatientProfileFull(byte[] profile){
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(profile, 0, profile.length);
            parcel.setDataPosition(0);
            return (PatientFull) parcel.readValue(PatientFull.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. The caller's
     * state is stored unchanged.
     */
    public long insertPatient(PatientEntity PatientData){
        ContentValues v = new ContentValues();

        v.put("state",PatientData.getState());
        v.put("entity",PatientProfileFull2Bytes(PatientData.getPatient()));
        v.put("entity_id",PatientData.getPatient().getId());
        v.put("entity_ts", System.currentTimeMillis());//单位：毫秒

        return mSQLiteDatabase.insert(TABLE_NAME,"entity_ts",v);
    }

    /**
     * Rows are matched on entity_id equal to the patient's own id, not on the local row id. Every
     * row with that patient id is rewritten, and the result is true if at least one row changed.
     */
    public boolean updatePatientData(PatientEntity PatientData){
        ContentValues v = new ContentValues();

        v.put("state",PatientData.getState());
        v.put("entity", PatientProfileFull2Bytes(PatientData.getPatient()));
        v.put("entity_id",PatientData.getEntity_id());
        v.put("entity_ts", System.currentTimeMillis());//单位：毫秒

        return mSQLiteDatabase.update(TABLE_NAME,v,"entity_id="+PatientData.getPatient().getId() + " ",null)>0;
    }

    /**
     * Replaces only the blob, matched on the local row id. State and entity_ts keep their old
     * values.
     */
    public boolean SyncPatientProfileFull(PatientEntity PatientData){
        ContentValues v = new ContentValues();
        v.put("entity", PatientProfileFull2Bytes(PatientData.getPatient()));
        return mSQLiteDatabase.update(TABLE_NAME,v,"id="+PatientData.getId() + " ",null)>0;
    }

    public boolean UpdateStateToSynced(int patientDataId){
        ContentValues v = new ContentValues();
        v.put("state",State.SYNCED);
        return mSQLiteDatabase.update(TABLE_NAME,v,"id="+patientDataId + " ",null)>0;
    }

    /**
     * The cursor is closed inside getPatientEntity, so the caller gets a plain list.
     */
    public List<PatientEntity> FectchUnSyncPatients(){
        return getPatientEntity(mSQLiteDatabase.query(TABLE_NAME, null, "state!="+State.SYNCED, null, null, null, null));
    }

    public List<PatientEntity> FectchAllPatients(){
        return getPatientEntity(mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null));
    }

    /**
     * A row in CREATED or DELETED state is removed outright. A row in any other state is kept and
     * its state is set to DELETED.
     */
    public boolean deletePatientData(PatientEntity PatientData){
        if(PatientData.getState()==State.CREATED||PatientData.getState()==State.DELETED){
            return mSQLiteDatabase.delete(TABLE_NAME, "id="+PatientData.getId() + " ", null)>0;
        }else{
            ContentValues v = new ContentValues();
            v.put("state",State.DELETED);
            return mSQLiteDatabase.update(TABLE_NAME,v,"id="+PatientData.getId() + " ",null)>0;
        }
    }

    /**
     * Reads from the first row until the cursor is past the last, building one entity per row.
     * Column indexes are looked up by name on each row. A query with no rows gives an empty list,
     * and the cursor is closed in finally.
     */
    private List<PatientEntity> getPatientEntity(Cursor cursor){
        List<PatientEntity> resultList = new ArrayList<PatientEntity>();
        if(cursor!=null){
            try {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    byte[] entity = cursor.getBlob(cursor.getColumnIndex("entity"));
                    long entity_ts = cursor.getLong(cursor.getColumnIndex("entity_ts"));
                    long entity_id = cursor.getLong(cursor.getColumnIndex("entity_id"));

                    // A null blob throws here and ends the whole listing.
                    PatientFull Patient = Bytes2PatientProfileFull(entity);
                    resultList.add(new PatientEntity(id,state,entity_ts,entity_id,Patient));

                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        return resultList;
    }
}
