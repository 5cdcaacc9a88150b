// Stand-in for xUtils' com.lidroid.xutils.DbUtils (not served here): only what db/DbHelpers and the
// data layer use. It opens the app's SQLite database by the name and version of its DaoConfig.
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {

	private final DaoConfig daoConfig;
	private SQLiteDatabase database;

	private DbUtils(DaoConfig config) {
		this.daoConfig = config;
	}

	public static DbUtils create(DaoConfig daoConfig) {
		return new DbUtils(daoConfig);
	}

	/**
	 * Opens (or creates) the database on first use and again after it was closed; a new database
	 * gets the config's version.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = daoConfig.getContext().openOrCreateDatabase(daoConfig.getDbName(),
					Context.MODE_PRIVATE, null);
			if (database.getVersion() != daoConfig.getDbVersion()) {
				database.setVersion(daoConfig.getDbVersion());
			}
		}
		return database;
	}

	public static class DaoConfig {
		private Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public Context getContext() {
			return context;
		}

		public String getDbName() {
			return dbName;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public int getDbVersion() {
			return dbVersion;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}
}
