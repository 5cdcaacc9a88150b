/*
 * Row of the user table that holds a full user profile; unlike PatientEntity, it has no setter, so
 * the profile stays as constructed.
 */
package com.privaria.cdm.android.common.dao.entity;

import com.privaria.cdm.android.common.entity.User;

public class UserEntity extends BaseDataEntity {
	private User.UserProfileFull user;

	public UserEntity(int id, int state, long entity_ts, long entity_id,
			User.UserProfileFull user) {
		super(id, state, entity_ts, entity_id);
		this.user = user;
	}

	public User.UserProfileFull getUser() {
		return user;
	}
}
