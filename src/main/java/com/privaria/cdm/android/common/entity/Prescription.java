/*
 * Medication plan record with up to three daily dose times, Parcelable like the other synced
 * entities. RestClient uploads it to the prescription endpoint and parses the reply into a new
 * Prescription. After the base fields, writeToParcel and createFromParcel must keep the same field
 * order.
 */
package com.privaria.cdm.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医嘱（用药计划）：time_1/time_2/time_3为早、中、晚的服药时间（当天的毫秒数），-1表示该时段不服药
 */
public class Prescription extends BaseEntity implements Parcelable {
	private long patientId;
	private long providerId;
	private String drugName;
	private String drugunit;
	private float size;
	/**
	 * All three slots default to -1, so a new plan has no dose times until they are set. Gson
	 * keeps -1 for any slot missing from the JSON because it starts from this no-argument
	 * construction.
	 */
	private long time_1 = -1;
	private long time_2 = -1;
	private long time_3 = -1;
	private long createTime;

	public Prescription() {
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getProviderId() {
		return providerId;
	}

	public void setProviderId(long providerId) {
		this.providerId = providerId;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDrugunit() {
		return drugunit;
	}

	public void setDrugunit(String drugunit) {
		this.drugunit = drugunit;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public long getTime_1() {
		return time_1;
	}

	public void setTime_1(long time_1) {
		this.time_1 = time_1;
	}

	public long getTime_2() {
		return time_2;
	}

	public void setTime_2(long time_2) {
		this.time_2 = time_2;
	}

	public long getTime_3() {
		return time_3;
	}

	public void setTime_3(long time_3) {
		this.time_3 = time_3;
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
		writeBase(dest);
		dest.writeLong(patientId);
		dest.writeLong(providerId);
		dest.writeString(drugName);
		dest.writeString(drugunit);
		dest.writeFloat(size);
		// The -1 markers cross the parcel unchanged, so a receiver can still tell an unused slot
		// from a dose at midnight (0 ms).
		dest.writeLong(time_1);
		dest.writeLong(time_2);
		dest.writeLong(time_3);
		dest.writeLong(createTime);
	}

	public static final Parcelable.Creator<Prescription> CREATOR = new Parcelable.Creator<Prescription>() {
		@Override
		public Prescription createFromParcel(Parcel in) {
			Prescription p = new Prescription();
			p.readBase(in);
			p.patientId = in.readLong();
			p.providerId = in.readLong();
			p.drugName = in.readString();
			p.drugunit = in.readString();
			p.size = in.readFloat();
			p.time_1 = in.readLong();
			p.time_2 = in.readLong();
			p.time_3 = in.readLong();
			p.createTime = in.readLong();
			return p;
		}

		@Override
		public Prescription[] newArray(int size) {
			return new Prescription[size];
		}
	};
}
