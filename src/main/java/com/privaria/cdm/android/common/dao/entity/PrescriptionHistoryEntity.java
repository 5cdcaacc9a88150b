package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.PrescriptionHistory;

/**
 * localPatientId为本地Patient表中患者的id
 */
public class PrescriptionHistoryEntity extends BaseDataEntity {
	private int localPatientId;
	private PrescriptionHistory prescription;

	public PrescriptionHistoryEntity() {
	}

	public PrescriptionHistoryEntity(int id, int state, long entity_ts, long entity_id,
			int localPatientId, PrescriptionHistory prescription) {
		super(id, state, entity_ts, entity_id);
		this.localPatientId = localPatientId;
		this.prescription = prescription;
	}

	public int getLocalPatientId() {
		return localPatientId;
	}

	public void setLocalPatientId(int localPatientId) {
		this.localPatientId = localPatientId;
	}

	public PrescriptionHistory getPrescription() {
		return prescription;
	}

	public void setPrescription(PrescriptionHistory prescription) {
		this.prescription = prescription;
	}
}
