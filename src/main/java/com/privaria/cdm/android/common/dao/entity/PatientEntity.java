/*
 * Row of the patient table that pairs the local sync columns with the full patient profile;
 * PatientDataManager replaces the profile and state before updating the row.
 */
package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.PatientFull;

public class PatientEntity extends BaseDataEntity {
	private PatientFull patient;

	public PatientEntity(int id, int state, long entity_ts, long entity_id,
			PatientFull patient) {
		super(id, state, entity_ts, entity_id);
		this.patient = patient;
	}

	public PatientFull getPatient() {
		return patient;
	}

	public void setPatient(PatientFull patient) {
		this.patient = patient;
	}
}
