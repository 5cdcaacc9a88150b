/*
 * Shape of the reply to RestClient.getAllData, filled by Gson; getPatientSyncData merges its three
 * record lists into one list of base entities: prescriptions, then medication history, then blood
 * pressures.
 */
package com.privaria.cdm.android.common.entity;

import java.util.List;

/**
 * 患者的资料及服务器上的血压、处方、服药记录
 */
public class PatientLatestData {
	private PatientFull patientProfile;
	private List<Prescription> prescriptions;
	private List<BloodPressure> bloodPressures;
	private List<PrescriptionHistory> prescriptionHistories;

	public PatientFull getPatientProfile() {
		return patientProfile;
	}

	public List<Prescription> getPrescriptions() {
		return prescriptions;
	}

	public List<BloodPressure> getBloodPressures() {
		return bloodPressures;
	}

	public List<PrescriptionHistory> getPrescriptionHistories() {
		return prescriptionHistories;
	}
}
