/*
 * Shows the stored invitation and notification messages. onCreate reads them from InviteMessgeDao
 * and lets diyname fill each message's display name and avatar from the locally held patient and
 * user lists. It then hands the messages to NewFriendsMsgAdapter and clears the unread count on
 * the "item_new_friends" contact entry.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.UserEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.UserDataManager;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.adapter.NewFriendsMsgAdapter;
import com.privaria.cmdpatient.huanchart.DemoHXSDKHelper;
import com.privaria.cmdpatient.huanchart.HXSDKHelper;
import com.privaria.cmdpatient.huanchart.InviteMessage;
import com.privaria.cmdpatient.huanchart.InviteMessgeDao;

import java.util.List;

/**
 * 申请与通知
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		listView = (ListView) findViewById(R.id.list);
		// 需要再显示之前将数据库中的值获取到
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getMessagesList();
		diyname(msgs);
		// 设置adapter
		NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		((DemoHXSDKHelper) HXSDKHelper.getInstance())
				.getContactList().get("item_new_friends").setUnreadMsgCount(0);
	}

	/**
	 * 从数据库获取名字
	 */
	private void diyname(List<InviteMessage> msgs) {
		List<PatientEntity> listPatient = PatientDataManager.getInstance(this).getmPatientList();
		List<UserEntity> listUser =	UserDataManager.getInstance(this).getmUserList();
		long id;
		// A sender containing "public" is matched against patients, and one containing "doctor"
		// against users, after stripping that word and parsing the rest as an integer; e.g.
		// "doctor17" gives 17. A non-numeric remainder throws NumberFormatException, the first
		// matching record wins because of the break, and messages with no match keep their
		// existing name and avatar.
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).getFrom().contains("public")) {
				id = Integer.valueOf(msgs.get(i).getFrom().replace("public", ""));
				for (int j = 0; j < listPatient.size(); j++) {
					if (listPatient.get(j).getPatient().getId() == id) {
						msgs.get(i).setBkwpName(listPatient.get(j).getPatient().getFirstName());
						msgs.get(i).setBkwpAv(listPatient.get(j).getPatient().getAvatarUrl());
						break;
					}
				}
			}
			if (msgs.get(i).getFrom().contains("doctor")) {
				id = Integer.valueOf(msgs.get(i).getFrom().replace("doctor", ""));
				for (int j = 0; j < listUser.size(); j++) {
					if (listUser.get(j).getUser().getId() == id) {
						msgs.get(i).setBkwpName(listUser.get(j).getUser().getFirstName());
						msgs.get(i).setBkwpAv(listUser.get(j).getUser().getAvatarUrl());
						break;
					}
				}
			}
		}
	}

	/**
	 * 返回按钮
	 */
	public void back(View view) {
		finish();
	}
}
