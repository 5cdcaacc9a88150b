package com.privaria.cdm.android.common.dao;

import android.database.sqlite.SQLiteDatabase;

public class BaseDao {

	protected SQLiteDatabase mSQLiteDatabase;

	public BaseDao(SQLiteDatabase sqliteDatabase) {
		this.mSQLiteDatabase = sqliteDatabase;
	}
}
