/*
 * Full patient profile that travels as JSON through Gson in RestClient and as a Parcelable between
 * components, with derived display values for gender and age. writeToParcel and createFromParcel
 * must list the fields in the same order after the base fields. A profile rebuilt from a parcel
 * keeps whatever null strings were written into it.
 */
package com.privaria.cdm.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * 患者完整资料
 */
public class PatientFull extends BaseEntity implements Parcelable {
	private String username;
	private String firstName;
	/**
	 * Defaults to an empty string, so a newly built profile, or one parsed from JSON that lacks
	 * this key, has a non-null last name.
	 */
	private String lastName = "";
	private String gender;
	private String birthday;
	private float height;
	private float weight;
	private String avatarUrl;
	private String phonecell;
	private long providerId;
	/**
	 * Has only a getter; it is filled from the parcel or by Gson.
	 */
	private String UUID;

	public PatientFull() {
	}

	public String getUsername() {
		return username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * male为男，female为女
	 */
	public String getGenderName() {
		// The match ignores case, so "MALE" also gives 男; null or any other value falls through to
		// the empty string.
		if ("male".equalsIgnoreCase(gender)) {
			return "男";
		} else if ("female".equalsIgnoreCase(gender)) {
			return "女";
		}
		return "";
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * 按生日（yyyy-MM-dd）计算的周岁，没有生日时为0
	 */
	public int getAge() {
		// A null or blank birthday returns 0 before any parsing; a non-numeric part makes parseInt
		// throw NumberFormatException.
		if (birthday == null || birthday.trim().length() == 0) {
			return 0;
		}
		String[] parts = birthday.trim().split("-");
		Calendar now = Calendar.getInstance();
		// Starts from the difference in years, then subtracts one if this year's birthday is still
		// ahead; for example, a birth year ten years back and a birth month later than the current
		// month give 9.
		int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0]);
		// With only a year, or a year and a month, there is no day to compare, so the plain year
		// difference is returned.
		if (parts.length > 2) {
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2]);
			// Calendar.MONTH counts from zero, so one is added before comparing it with the month
			// in the string.
			int nowMonth = now.get(Calendar.MONTH) + 1;
			if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
				age--;
			}
		}
		return age;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getPhonecell() {
		return phonecell;
	}

	public void setPhonecell(String phonecell) {
		this.phonecell = phonecell;
	}

	public long getProviderId() {
		return providerId;
	}

	public void setProviderId(long providerId) {
		this.providerId = providerId;
	}

	public String getUUID() {
		return UUID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeBase(dest);
		dest.writeString(username);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(gender);
		dest.writeString(birthday);
		dest.writeFloat(height);
		dest.writeFloat(weight);
		dest.writeString(avatarUrl);
		dest.writeString(phonecell);
		dest.writeLong(providerId);
		dest.writeString(UUID);
	}

	public static final Parcelable.Creator<PatientFull> CREATOR = new Parcelable.Creator<PatientFull>() {
		@Override
		public PatientFull createFromParcel(Parcel in) {
			PatientFull p = new PatientFull();
			p.readBase(in);
			p.username = in.readString();
			p.firstName = in.readString();
			p.lastName = in.readString();
			p.gender = in.readString();
			p.birthday = in.readString();
			p.height = in.readFloat();
			p.weight = in.readFloat();
			p.avatarUrl = in.readString();
			p.phonecell = in.readString();
			p.providerId = in.readLong();
			p.UUID = in.readString();
			return p;
		}

		@Override
		public PatientFull[] newArray(int size) {
			return new PatientFull[size];
		}
	};
}
