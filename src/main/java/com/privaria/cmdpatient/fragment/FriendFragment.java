/*
 * Same list as DoctorFragment, but for usernames starting with public. Rows open
 * PatientInforActivity, and names and avatars come from the local patient store instead of the
 * user store.
 */
package com.privaria.cmdpatient.fragment;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cmdpatient.activity.PatientInforActivity;

import java.util.Map;

/**
 * 亲友列表：第一项是申请与通知，其后是用户名以public开头的联系人
 */
public class FriendFragment extends DoctorFragment {

	@Override
	protected String getPrefix() {
		return "public";
	}

	@Override
	protected Class<?> getInforClass() {
		return PatientInforActivity.class;
	}

	@Override
	protected void fillFromLocal(Map<String, Contact> waiting) {
		// Patient ids go through fill, so public plus the id must equal the chat username for a
		// match.
		for (PatientEntity entity : PatientDataManager.getInstance(getActivity()).getmPatientList())
			fill(waiting, entity.getPatient().getId(), entity.getPatient().getFirstName(),
					entity.getPatient().getAvatarUrl());
	}
}
