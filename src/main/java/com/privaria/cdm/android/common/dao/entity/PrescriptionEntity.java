/*
 * Row type for prescription plans that exposes the generic record through a typed getter and
 * setter; the no-argument constructor leaves every field at its default.
 */
package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.Prescription;

public class PrescriptionEntity extends RecordEntity<Prescription> {

	public PrescriptionEntity() {
	}

	public PrescriptionEntity(int id, int state, long entity_ts, long entity_id,
			int localPatientId, Prescription prescription) {
		super(id, state, entity_ts, entity_id, localPatientId, prescription);
	}

	public Prescription getPrescription() {
		return getRecord();
	}

	public void setPrescription(Prescription prescription) {
		setRecord(prescription);
	}
}
