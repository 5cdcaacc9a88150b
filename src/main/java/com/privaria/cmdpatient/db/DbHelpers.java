/*
 * Enum singleton that lazily builds one xUtils DbUtils for the database name and version below,
 * then reuses both config and instance.
 */
package com.privaria.cmdpatient.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public enum DbHelpers {
	INSTANCE;
	private DbUtils.DaoConfig config;
	private DbUtils dbUtils;
	private static final String DB_NAME = "cmdpatient_db";
	private static final int DB_VERSION = 1;
	
	/**
	 * Only the first caller's Context goes into the config; later contexts are ignored.
	 */
	public DbUtils getDbUtils(Context context){
		if(config == null){
			initCofig(context);
		}
		if(dbUtils == null){
			dbUtils = DbUtils.create(config);
		}
		return dbUtils;
	}
	
	private void initCofig(Context context){
		config = new DbUtils.DaoConfig(context);
		config.setDbName(DB_NAME);
		config.setDbVersion(DB_VERSION);
	}
}
