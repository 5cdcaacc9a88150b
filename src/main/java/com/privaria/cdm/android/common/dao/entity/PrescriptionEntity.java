package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.Prescription;

/**
 * localPatientId为本地Patient表中患者的id
 */
public class PrescriptionEntity extends BaseDataEntity {
	private int localPatientId;
	private Prescription prescription;

	public PrescriptionEntity() {
	}

	public PrescriptionEntity(int id, int state, long entity_ts, long entity_id,
			int localPatientId, Prescription prescription) {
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

	public Prescription getPrescription() {
		return prescription;
	}

	public void setPrescription(Prescription prescription) {
		this.prescription = prescription;
	}
}
