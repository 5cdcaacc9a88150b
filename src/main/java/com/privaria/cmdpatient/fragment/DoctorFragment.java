package com.privaria.cmdpatient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.cdm.android.common.dao.entity.UserEntity;
import com.privaria.cdm.android.common.data.UserDataManager;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.DoctorInforActivity;
import com.privaria.cmdpatient.activity.NewFriendsMsgActivity;
import com.privaria.cmdpatient.huanchart.Constant;
import com.privaria.cmdpatient.huanchart.DemoHXSDKHelper;
import com.privaria.cmdpatient.huanchart.HXSDKHelper;
import com.privaria.cmdpatient.huanchart.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 医生列表：第一项是申请与通知，其后是用户名以doctor开头的联系人
 */
public class DoctorFragment extends BaseFragment {

	private ListView listView;
	private ContactAdapter adapter;
	private boolean isHidden;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hx_contact_list, null);
		listView = (ListView) view.findViewById(R.id.contact_list);
		adapter = new ContactAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = (Contact) adapter.getItem(position);
				Intent intent = new Intent();
				if (contact.username.equals(Constant.NEW_FRIENDS_USERNAME)) {
					intent.setClass(getActivity(), NewFriendsMsgActivity.class);
				} else {
					intent.setClass(getActivity(), getInforClass());
					intent.putExtra("bkwpAvatar", contact.avatar);
					intent.putExtra("bkwpName", contact.name);
					intent.putExtra("userId", contact.username);
				}
				startActivity(intent);
			}
		});
		return view;
	}

	/** 联系人用户名的前缀 */
	protected String getPrefix() {
		return "doctor";
	}

	/** 点击联系人打开的资料页面 */
	protected Class<?> getInforClass() {
		return DoctorInforActivity.class;
	}

	/** 从本地数据库找联系人的名字和头像 */
	protected void fillFromLocal(Contact contact) {
		List<UserEntity> users = UserDataManager.getInstance(getActivity()).getmUserList();
		for (int i = 0; i < users.size(); i++) {
			if (contact.username.equals("doctor" + users.get(i).getUser().getId())) {
				contact.name = users.get(i).getUser().getFirstName();
				contact.avatar = users.get(i).getUser().getAvatarUrl();
				break;
			}
		}
	}

	private List<Contact> loadContacts() {
		List<Contact> list = new ArrayList<Contact>();
		List<String> names = new ArrayList<String>();
		for (User user : ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().values()) {
			if (user.getUsername().startsWith(getPrefix()))
				names.add(user.getUsername());
		}
		Collections.sort(names);
		User newFriends = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.get(Constant.NEW_FRIENDS_USERNAME);
		Contact requests = new Contact(newFriends.getUsername());
		requests.name = newFriends.getNick();
		requests.unread = newFriends.getUnreadMsgCount();
		list.add(requests);
		for (String name : names) {
			Contact contact = new Contact(name);
			fillFromLocal(contact);
			list.add(contact);
		}
		return list;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		isHidden = hidden;
		if (!hidden)
			refresh();
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		if (!isHidden)
			refresh();
		super.onResume();
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		if (getActivity() == null || adapter == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setContacts(loadContacts());
			}
		});
	}

	protected static class Contact {
		String username;
		String name;
		String avatar;
		int unread;

		Contact(String username) {
			this.username = username;
		}
	}

	class ContactAdapter extends BaseAdapter {
		private Context context;
		private ImageLoader imageLoader;
		private List<Contact> contacts = new ArrayList<Contact>();

		ContactAdapter(Context context) {
			this.context = context;
			imageLoader = new ImageLoader(context, R.drawable.huanchathead, 70);
		}

		void setContacts(List<Contact> contacts) {
			this.contacts = contacts;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.hx_row_contact, parent, false);
			Contact contact = contacts.get(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.contact_head);
			TextView name = (TextView) convertView.findViewById(R.id.contact_name);
			TextView unread = (TextView) convertView.findViewById(R.id.contact_unread);
			// 本地没有资料时显示环信用户名
			name.setText(contact.name != null ? contact.name : contact.username);
			imageLoader.DisplayImage(contact.avatar, head);
			unread.setVisibility(contact.unread > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(contact.unread));
			return convertView;
		}
	}
}
