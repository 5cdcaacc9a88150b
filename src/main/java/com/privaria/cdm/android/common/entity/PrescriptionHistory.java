/*
 * Record of a dose taken, Parcelable and uploaded through RestClient's prescriptionhistory
 * endpoint. That endpoint is also the fallback for any entity that is neither a blood pressure nor
 * a prescription. After the base fields, the parcel carries the fields in the same order on both
 * sides.
 */
package com.privaria.cdm.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服药记录：takeTime为服药时段的时间（当天零点 + 7/13/19小时）
 */
public class PrescriptionHistory extends BaseEntity implements Parcelable {
	private long patientId;
	private long providerId;
	private String drugName;
	/**
	 * Has a setter but no getter; it is carried only by the parcel and by Gson serialization.
	 */
	private String uuid;
	private float size;
	/**
	 * The slot time of the dose, not the moment it was recorded; for example, a midday dose is
	 * midnight plus 13 hours, 46,800,000 ms.
	 */
	private long takeTime;

	public PrescriptionHistory() {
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

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public long getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(long takeTime) {
		this.takeTime = takeTime;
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
		dest.writeString(uuid);
		dest.writeFloat(size);
		dest.writeLong(takeTime);
	}

	public static final Parcelable.Creator<PrescriptionHistory> CREATOR = new Parcelable.Creator<PrescriptionHistory>() {
		@Override
		public PrescriptionHistory createFromParcel(Parcel in) {
			PrescriptionHistory p = new PrescriptionHistory();
			p.readBase(in);
			p.patientId = in.readLong();
			p.providerId = in.readLong();
			p.drugName = in.readString();
			p.uuid = in.readString();
			p.size = in.readFloat();
			p.takeTime = in.readLong();
			return p;
		}

		@Override
		public PrescriptionHistory[] newArray(int size) {
			return new PrescriptionHistory[size];
		}
	};
}
