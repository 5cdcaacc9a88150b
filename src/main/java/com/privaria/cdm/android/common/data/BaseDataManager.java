/*
 * Shared base for the singleton managers. It remembers one application Context for all of them and
 * hands out the database, creating every local table the first time a given database instance is
 * seen. Subclasses call appContext in getInstance and getDatabase in their DAO helpers.
 */
package com.privaria.cdm.android.common.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.privaria.cdm.android.common.dao.BaseDao;
import com.privaria.cdm.android.common.dao.PatientDao;
import com.privaria.cdm.android.common.dao.RecordDao;
import com.privaria.cdm.android.common.dao.UserDao;
import com.privaria.cmdpatient.db.DbHelpers;

/**
 * 数据管理类的公共部分：应用的Context和数据库。
 * getInstance可能在activity还未attach时（字段初始化）或以null调用，此时用之前记下的应用Context。
 */
public abstract class BaseDataManager {

	private static Context sAppContext;
	/**
	 * The last database instance whose tables were created; a different instance from DbHelpers
	 * runs the CREATE statements again.
	 */
	private static SQLiteDatabase sCheckedDatabase;

	/**
	 * 记下可用的Context的应用Context，返回当前的应用Context
	 */
	static synchronized Context appContext(Context context) {
		// Calling getApplicationContext on a ContextWrapper with no base context would throw, so
		// such a context is skipped and the stored one is kept.
		if (context != null && !(context instanceof ContextWrapper
				&& ((ContextWrapper) context).getBaseContext() == null)) {
			Context app = context.getApplicationContext();
			// Falls back to the given context when it reports no application context.
			sAppContext = app != null ? app : context;
		}
		return sAppContext;
	}

	protected Context getContext() {
		return appContext(null);
	}

	/**
	 * 通过DbHelpers取得数据库，第一次时建表
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		SQLiteDatabase db = DbHelpers.INSTANCE.getDbUtils(appContext(null)).getDatabase();
		if (db != sCheckedDatabase) {
			db.execSQL(BaseDao.createTable(PatientDao.TABLE_NAME, ""));
			db.execSQL(BaseDao.createTable(UserDao.TABLE_NAME, ""));
			db.execSQL(RecordDao.createTable(RecordDao.PRESCRIPTION));
			db.execSQL(RecordDao.createTable(RecordDao.PRESCRIPTION_HISTORY));
			db.execSQL(RecordDao.createTable(RecordDao.BLOOD_PRESSURE));
			sCheckedDatabase = db;
		}
		return db;
	}
}
