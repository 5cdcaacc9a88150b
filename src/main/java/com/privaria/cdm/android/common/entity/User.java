/*
 * Groups two payload types: a doctor profile that is Parcelable with the base fields first, and
 * the PIN reply returned by RestClient.getPatientPin.
 */
package com.privaria.cdm.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医生用户
 */
public class User {

	/**
	 * 医生资料，本地存储为User表的blob
	 */
	public static class UserProfileFull extends BaseEntity implements Parcelable {
		private String firstName;
		private String avatarUrl;

		public UserProfileFull() {
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// createFromParcel reads the base fields, then firstName, then avatarUrl, so any new
			// field must go in the same place in both methods.
			writeBase(dest);
			dest.writeString(firstName);
			dest.writeString(avatarUrl);
		}

		public static final Parcelable.Creator<UserProfileFull> CREATOR = new Parcelable.Creator<UserProfileFull>() {
			@Override
			public UserProfileFull createFromParcel(Parcel in) {
				UserProfileFull u = new UserProfileFull();
				u.readBase(in);
				u.firstName = in.readString();
				u.avatarUrl = in.readString();
				return u;
			}

			@Override
			public UserProfileFull[] newArray(int size) {
				return new UserProfileFull[size];
			}
		};
	}

	/**
	 * 短信验证码
	 */
	public static class Pin {
		/**
		 * Filled by Gson from the PIN reply body.
		 */
		public String pin;
	}
}
