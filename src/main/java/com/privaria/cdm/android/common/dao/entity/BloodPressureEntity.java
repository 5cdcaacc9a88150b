package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.BloodPressure;

import java.util.Comparator;

/**
 * localPatientId为本地Patient表中患者的id
 */
public class BloodPressureEntity extends BaseDataEntity {
	private int localPatientId;
	private BloodPressure bloodPressure;

	public BloodPressureEntity() {
	}

	public BloodPressureEntity(int id, int state, long entity_ts, long entity_id,
			int localPatientId, BloodPressure bloodPressure) {
		super(id, state, entity_ts, entity_id);
		this.localPatientId = localPatientId;
		this.bloodPressure = bloodPressure;
	}

	public int getLocalPatientId() {
		return localPatientId;
	}

	public void setLocalPatientId(int localPatientId) {
		this.localPatientId = localPatientId;
	}

	public BloodPressure getBloodPressure() {
		return bloodPressure;
	}

	public void setBloodPressure(BloodPressure bloodPressure) {
		this.bloodPressure = bloodPressure;
	}

	/**
	 * 按测量时间排序，最新的在前
	 */
	public static class CreateDateComparator implements Comparator<BloodPressureEntity> {

		@Override
		public int compare(BloodPressureEntity bp1, BloodPressureEntity bp2) {
			long t1 = bp1.getBloodPressure().getCreateTime();
			long t2 = bp2.getBloodPressure().getCreateTime();
			return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
		}
	}
}
