/*
 * Sync state codes written to each local row's state column.
 */
package com.privaria.cdm.android.common.data;

/**
 * 本地数据行的同步状态
 */
public class State {
	public static final int CREATED = 1;
	public static final int UPDATED = 2;
	public static final int DELETED = 3;
	public static final int SYNCED = 4;
}
