/*
 * Contact list fragment. loadContacts takes the chat contact map from DemoHXSDKHelper and keeps
 * the usernames that start with getPrefix, sorted. It puts the request entry first, then fills
 * names and avatars from a local store through fillFromLocal and fill. Subclasses change the
 * prefix, the profile screen and the local store by overriding getPrefix, getInforClass and
 * fillFromLocal. refresh rebuilds the list whenever the fragment becomes visible, or resumes while
 * visible.
 */
package com.privaria.cmdpatient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生列表：第一项是申请与通知，其后是用户名以doctor开头的联系人
 */
public class DoctorFragment extends BaseFragment {

	private ListView listView;
	private ContactAdapter adapter;
	/**
	 * Tracks onHiddenChanged so onResume skips refreshing while another menu's fragment is shown.
	 */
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
				Contact contact = adapter.getItem(position);
				Intent intent = new Intent();
				// The request entry opens the request list. Every other row opens the profile
				// screen with avatar, name and username extras.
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

	/**
	 * 从本地数据库一次取出医生，给waiting中用户名对得上的联系人填上名字和头像
	 * @param waiting 还没有本地资料的联系人，按环信用户名存放；填过的从中移除
	 */
	protected void fillFromLocal(Map<String, Contact> waiting) {
		for (UserEntity entity : UserDataManager.getInstance(getActivity()).getmUserList())
			fill(waiting, entity.getUser().getId(), entity.getUser().getFirstName(),
					entity.getUser().getAvatarUrl());
	}

	/** 本地id为id的人是waiting中的联系人时，填上名字和头像 */
	protected void fill(Map<String, Contact> waiting, long id, String name, String avatar) {
		// Keys are the prefix plus the local id: id 42 with prefix doctor matches username
		// doctor42. Because of remove, each contact is filled at most once, even if the store
		// holds duplicate ids.
		Contact contact = waiting.remove(getPrefix() + id);
		if (contact != null) {
			contact.name = name;
			contact.avatar = avatar;
		}
	}

	private List<Contact> loadContacts() {
		Map<String, User> users = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		List<String> names = new ArrayList<String>();
		// Only prefixed usernames are kept, which also drops the request and group entries unless
		// their names happen to start with the prefix.
		for (String username : users.keySet()) {
			if (username.startsWith(getPrefix()))
				names.add(username);
		}
		// Plain string order, so doctor10 sorts before doctor2.
		Collections.sort(names);
		// getContactList adds this entry every time it builds the map, so it is present here.
		User newFriends = users.get(Constant.NEW_FRIENDS_USERNAME);
		Contact requests = new Contact(newFriends.getUsername());
		requests.name = newFriends.getNick();
		requests.unread = newFriends.getUnreadMsgCount();
		List<Contact> list = new ArrayList<Contact>();
		list.add(requests);
		Map<String, Contact> waiting = new HashMap<String, Contact>();
		for (String name : names) {
			Contact contact = new Contact(name);
			waiting.put(name, contact);
			list.add(contact);
		}
		// The same Contact objects are already in the list, so filling them updates the list in
		// place. Unmatched contacts keep a null name and display their username.
		fillFromLocal(waiting);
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
		// Skips when detached, or before onCreateView has created the adapter, such as an
		// onHiddenChanged that arrives before the view exists.
		if (getActivity() == null || adapter == null)
			return;
		adapter.clear();
		adapter.addAll(loadContacts());
	}

	/**
	 * Row model; name and avatar stay null until fill matches a local record.
	 */
	protected static class Contact {
		String username;
		String name;
		String avatar;
		int unread;

		Contact(String username) {
			this.username = username;
		}
	}

	class ContactAdapter extends ArrayAdapter<Contact> {
		private ImageLoader imageLoader;

		ContactAdapter(Context context) {
			super(context, 0);
			imageLoader = new ImageLoader(context, R.drawable.huanchathead, 70);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.hx_row_contact, parent, false);
			Contact contact = getItem(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.contact_head);
			TextView name = (TextView) convertView.findViewById(R.id.contact_name);
			TextView unread = (TextView) convertView.findViewById(R.id.contact_unread);
			// 本地没有资料时显示环信用户名
			name.setText(contact.name != null ? contact.name : contact.username);
			imageLoader.DisplayImage(contact.avatar, head);
			// Only the request entry ever gets a nonzero count from loadContacts.
			unread.setVisibility(contact.unread > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(contact.unread));
			return convertView;
		}
	}
}
