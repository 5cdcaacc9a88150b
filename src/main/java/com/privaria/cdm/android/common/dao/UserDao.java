/*
 * Keeps user profiles in the "User" SQLite table with the same row layout as the patient table:
 * sync state, a Parcel blob of the profile, the user's own id (entity_id) and a write time in
 * milliseconds. Profiles are flattened by UserProfileFull2Bytes on write and rebuilt in
 * cursor2UserList on read. Rows not in SYNCED state can be listed, then marked SYNCED or have
 * their blob replaced by local row id. Deletes always remove rows, either one or all.
 */
package com.privaria.cdm.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.privaria.cdm.android.common.dao.entity.UserEntity;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao {

    public static final String TABLE_NAME = "User";

    protected static final String TAG = "UserDao";


    public UserDao(SQLiteDatabase sqliteDatabase) {
        super(sqliteDatabase);
    }

    /**
     * writeValue stores a type tag before the profile, so Bytes2UserProfileFull must use
     * readValue. The Parcel is recycled in finally.
     */
    public byte[] UserProfileFull2Bytes(User.UserProfileFull user){
       final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(user);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Rewinds to position 0 after unmarshall so readValue starts at the type tag. A null blob
     * throws at profile.length.
     */
    public User.UserProfileFull Bytes2UserProfileFull(byte[] profile){
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(profile, 0, profile.length);
            parcel.setDataPosition(0);
            return (User.UserProfileFull) parcel.readValue(User.UserProfileFull.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the new row id, or -1 if the insert fails. The state is stored as the caller gives
     * it.
     */
    public long insertUser(UserEntity userData){
        ContentValues v = new ContentValues();

        v.put("state",userData.getState());
        v.put("entity",UserProfileFull2Bytes(userData.getUser()));
        v.put("entity_id",userData.getUser().getId());
        v.put("entity_ts", System.currentTimeMillis());//单位：毫秒

        return mSQLiteDatabase.insert(TABLE_NAME,"id",v);
    }

    /**
     * Matches rows on entity_id equal to the profile's id and leaves entity_id unchanged. Returns
     * true if any row changed.
     */
    public boolean updateUserData(UserEntity userData){
        ContentValues v = new ContentValues();

        v.put("state",userData.getState());
        v.put("entity", UserProfileFull2Bytes(userData.getUser()));
        v.put("entity_ts", System.currentTimeMillis());//单位：毫秒

        return mSQLiteDatabase.update(TABLE_NAME,v,"entity_id="+userData.getUser().getId() + " ",null)>0;
    }

    public List<UserEntity> FectchAllUsers(){
        return  cursor2UserList(mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null));
    }

    /**
     * Always removes the row by local id, even if it was never synced.
     */
    public boolean deleteUserData(UserEntity userData){
        return mSQLiteDatabase.delete(TABLE_NAME, "id="+userData.getId() + " ", null)>0;
    }

    /**
     * Returns false when the table was already empty, because no row was deleted.
     */
    public boolean deleteAllUsers(){
        return mSQLiteDatabase.delete(TABLE_NAME,null,null)>0;
    }

    /**
     * Replaces only the blob by local row id. State and timestamp keep their old values.
     */
    public boolean SyncUserProfile(UserEntity userData){
        ContentValues v = new ContentValues();
        v.put("entity", UserProfileFull2Bytes(userData.getUser()));

        return mSQLiteDatabase.update(TABLE_NAME,v,"id="+userData.getId() + " ",null)>0;
    }

    public boolean UpdateStateToSynced(int userDataId){
        ContentValues v = new ContentValues();
        v.put("state",State.SYNCED);
        return mSQLiteDatabase.update(TABLE_NAME,v,"id="+userDataId + " ",null)>0;
    }

    public List<UserEntity> FectchUnSyncUsers(){
        return cursor2UserList(mSQLiteDatabase.query(TABLE_NAME, null, "state!="+State.SYNCED, null, null, null, null));
    }

    /**
     * Builds one UserEntity per row from the first row to the last. An empty result gives an empty
     * list, and the cursor is always closed in finally.
     */
    private List<UserEntity> cursor2UserList(Cursor cursor){
        List<UserEntity> resultList = new ArrayList<UserEntity>();
        if(cursor!=null){
            try {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    byte[] entity = cursor.getBlob(cursor.getColumnIndex("entity"));
                    long entity_ts = cursor.getLong(cursor.getColumnIndex("entity_ts"));
                    long entity_id = cursor.getLong(cursor.getColumnIndex("entity_id"));

                    // A row with a null blob throws here and ends the whole listing.
                    User.UserProfileFull User = Bytes2UserProfileFull(entity);
                    resultList.add(new UserEntity(id,state,entity_ts,entity_id,User));

                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        return resultList;
    }
}
