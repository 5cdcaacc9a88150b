/*
 * Keeps user profiles in the local user table. AddUser always writes them with SYNCED state and
 * overwrites an existing row when the update succeeds.
 */
package com.privaria.cdm.android.common.data;

import android.content.Context;

import com.privaria.cdm.android.common.dao.UserDao;
import com.privaria.cdm.android.common.dao.entity.UserEntity;
import com.privaria.cdm.android.common.entity.User;

import java.util.List;

/**
 * 本地保存的医生
 */
public class UserDataManager extends BaseDataManager {

	private static UserDataManager instance;

	private UserDataManager() {
	}

	public static synchronized UserDataManager getInstance(Context context) {
		appContext(context);
		if (instance == null) {
			instance = new UserDataManager();
		}
		return instance;
	}

	private UserDao dao() {
		return new UserDao(getDatabase());
	}

	public List<UserEntity> getmUserList() {
		return dao().FectchAllUsers();
	}

	/**
	 * 已存在的医生（同一id）更新其行，否则新增一行，都为已同步
	 */
	public boolean AddUser(User.UserProfileFull user) {
		UserDao dao = dao();
		UserEntity entity = new UserEntity(0, State.SYNCED, 0, user.getId(), user);
		// An update that reports no change is taken to mean there is no existing row, and the same
		// entity, with local id 0, is inserted instead.
		if (dao.updateUserData(entity)) {
			return true;
		}
		return dao.insertUser(entity) != -1;
	}
}
