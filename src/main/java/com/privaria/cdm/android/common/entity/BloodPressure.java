/*
 * A blood-pressure reading that can be passed between Android components as a Parcelable. The
 * shared base fields are written first by writeBase and read back first by readBase, and the
 * record's own fields follow. RestClient uploads it to the bloodpressure endpoint and returns it
 * among the sync records.
 */
package com.privaria.cdm.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 血压记录：收缩压、舒张压、心率、测量时间
 */
public class BloodPressure extends BaseEntity implements Parcelable {
	/**
	 * Id of the patient who owns the reading; set by the caller and never derived here.
	 */
	private long patientId;
	private int bps;
	private int bpd;
	private int pulse;
	private long createTime;

	public BloodPressure() {
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public int getBps() {
		return bps;
	}

	public void setBps(int bps) {
		this.bps = bps;
	}

	public int getBpd() {
		return bpd;
	}

	public void setBpd(int bpd) {
		this.bpd = bpd;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcels are read by position, so base fields must come first and the fields below must
		// keep the order createFromParcel reads them in; a new field has to be added at the same
		// place in both methods.
		writeBase(dest);
		dest.writeLong(patientId);
		dest.writeInt(bps);
		dest.writeInt(bpd);
		dest.writeInt(pulse);
		dest.writeLong(createTime);
	}

	public static final Parcelable.Creator<BloodPressure> CREATOR = new Parcelable.Creator<BloodPressure>() {
		@Override
		public BloodPressure createFromParcel(Parcel in) {
			BloodPressure b = new BloodPressure();
			b.readBase(in);
			b.patientId = in.readLong();
			b.bps = in.readInt();
			b.bpd = in.readInt();
			b.pulse = in.readInt();
			b.createTime = in.readLong();
			return b;
		}

		@Override
		public BloodPressure[] newArray(int size) {
			return new BloodPressure[size];
		}
	};
}
