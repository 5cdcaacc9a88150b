/*
 * Holds the shared SQLiteDatabase handle for DAOs and builds the CREATE TABLE statement that every
 * local table starts from.
 */
package com.privaria.cdm.android.common.dao;

import android.database.sqlite.SQLiteDatabase;

public class BaseDao {

	protected SQLiteDatabase mSQLiteDatabase;

	public BaseDao(SQLiteDatabase sqliteDatabase) {
		this.mSQLiteDatabase = sqliteDatabase;
	}

	/**
	 * 建表语句：本地id、同步状态、实体blob、服务器id、修改时间，再加上moreColumns（以逗号开头，可为空串）
	 */
	public static String createTable(String tableName, String moreColumns) {
		// IF NOT EXISTS lets the statement run on every open without failing on tables that
		// already exist.
		return "CREATE TABLE IF NOT EXISTS " + tableName
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, state INTEGER, entity BLOB,"
				+ " entity_id INTEGER, entity_ts INTEGER" + moreColumns + ")";
	}
}
