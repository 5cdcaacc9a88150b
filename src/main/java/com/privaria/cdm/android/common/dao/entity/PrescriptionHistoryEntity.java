/*
 * Row type for medication-taking records with a typed getter; no typed setter is declared here, so
 * the record is replaced only through setRecord.
 */
package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.PrescriptionHistory;

public class PrescriptionHistoryEntity extends RecordEntity<PrescriptionHistory> {

	public PrescriptionHistoryEntity(int id, int state, long entity_ts, long entity_id,
			int localPatientId, PrescriptionHistory prescription) {
		super(id, state, entity_ts, entity_id, localPatientId, prescription);
	}

	public PrescriptionHistory getPrescription() {
		return getRecord();
	}
}
