/*
 * Adds the owning local patient and the typed record to the shared row columns; RecordDao builds
 * these rows through its RowFactory and stores the record as a blob.
 */
package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.BaseEntity;

/**
 * 属于一个本地患者的一条记录（用药计划、服药记录、血压）。localPatientId为本地Patient表中患者的id
 */
public class RecordEntity<E extends BaseEntity> extends BaseDataEntity {
	private int localPatientId;
	/**
	 * Null after the no-argument constructor, and sync2Server returns false for such a row.
	 */
	private E record;

	public RecordEntity() {
	}

	public RecordEntity(int id, int state, long entity_ts, long entity_id,
			int localPatientId, E record) {
		super(id, state, entity_ts, entity_id);
		this.localPatientId = localPatientId;
		this.record = record;
	}

	public int getLocalPatientId() {
		return localPatientId;
	}

	public void setLocalPatientId(int localPatientId) {
		this.localPatientId = localPatientId;
	}

	public E getRecord() {
		return record;
	}

	public void setRecord(E record) {
		this.record = record;
	}
}
