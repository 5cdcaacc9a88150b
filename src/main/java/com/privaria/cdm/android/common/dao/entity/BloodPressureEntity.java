/*
 * Row type for blood pressure records that adds a typed accessor and a newest-first ordering by
 * measurement time.
 */
package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.BloodPressure;

import java.util.Comparator;

public class BloodPressureEntity extends RecordEntity<BloodPressure> {

	public BloodPressureEntity(int id, int state, long entity_ts, long entity_id,
			int localPatientId, BloodPressure bloodPressure) {
		super(id, state, entity_ts, entity_id, localPatientId, bloodPressure);
	}

	public BloodPressure getBloodPressure() {
		return getRecord();
	}

	/**
	 * 按测量时间排序，最新的在前
	 */
	public static class CreateDateComparator implements Comparator<BloodPressureEntity> {

		@Override
		public int compare(BloodPressureEntity bp1, BloodPressureEntity bp2) {
			long t1 = bp1.getBloodPressure().getCreateTime();
			long t2 = bp2.getBloodPressure().getCreateTime();
			// Explicit comparisons avoid the overflow a long subtraction cast to int could cause;
			// for example, t1=2000 and t2=1000 gives -1, so the later reading sorts first.
			return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
		}
	}
}
