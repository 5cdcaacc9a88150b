/*
 * Plain holder for the columns that every local table shares; DAOs fill it from cursors, and
 * managers change its state and ids before writing it back.
 */
package com.privaria.cdm.android.common.dao.entity;

/**
 * 本地数据表的一行：本地id、同步状态（见State）、本地修改时间、服务器实体id
 */
public class BaseDataEntity {
	/**
	 * Local row id; it is 0 until the row has been inserted.
	 */
	protected int id;
	protected int state;
	protected long entity_ts;
	/**
	 * Server-side id; 0 means the server has not assigned one yet, and sync2Server then skips
	 * sending a deletion.
	 */
	protected long entity_id;

	public BaseDataEntity() {
	}

	public BaseDataEntity(int id, int state, long entity_ts, long entity_id) {
		this.id = id;
		this.state = state;
		this.entity_ts = entity_ts;
		this.entity_id = entity_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getEntity_ts() {
		return entity_ts;
	}

	public void setEntity_ts(long entity_ts) {
		this.entity_ts = entity_ts;
	}

	public long getEntity_id() {
		return entity_id;
	}

	public void setEntity_id(long entity_id) {
		this.entity_id = entity_id;
	}
}
