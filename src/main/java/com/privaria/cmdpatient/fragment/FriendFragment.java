package com.privaria.cmdpatient.fragment;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cmdpatient.activity.PatientInforActivity;

import java.util.List;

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
	protected void fillFromLocal(Contact contact) {
		List<PatientEntity> patients = PatientDataManager.getInstance(getActivity()).getmPatientList();
		for (int i = 0; i < patients.size(); i++) {
			if (contact.username.equals("public" + patients.get(i).getPatient().getId())) {
				contact.name = patients.get(i).getPatient().getFirstName();
				contact.avatar = patients.get(i).getPatient().getAvatarUrl();
				break;
			}
		}
	}
}
