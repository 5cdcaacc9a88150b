/*
 * Subclass of HXSDKHelper that registers a message listener and a contact listener, and caches the
 * contact map for the current chat user. New messages go to the notifier and then to MainActivity.
 * Added and agreed contacts are put into the cached map. An invitation is saved through
 * InviteMessgeDao and raises the request entry's unread count. Each contact change is forwarded to
 * MainActivity when it exists. getContactList rebuilds the map whenever the logged-in user differs
 * from the one it was built for.
 */
package com.privaria.cmdpatient.huanchart;

import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.privaria.cmdpatient.activity.MainActivity;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表，以及把环信的消息和联系人事件告诉MainActivity。
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/**
	 * A Hashtable, so single puts and gets from listener threads and the UI are synchronized. The
	 * rebuild itself is guarded by getContactList being synchronized.
	 */
	private Map<String, User> contactList;
	// 联系人列表属于哪个环信用户，换了用户就重新获取
	private String contactListOwner;

	@Override
	protected void initListener() {
		EMChatManager.getInstance().setMessageListener(new EMMessageListener() {

			@Override
			public void onMessage(EMMessage message) {
				getNotifier().onNewMsg(message);
				MainActivity main = MainActivity.getInstance();
				if (main != null)
					main.onNewMessage();
			}
		});
		EMContactManager.getInstance().setContactListener(new EMContactListener() {

			@Override
			public void onContactAdded(List<String> usernames) {
				// Goes through getContactList so the cache exists and belongs to the current user
				// before anything is added.
				Map<String, User> contacts = getContactList();
				for (String username : usernames)
					contacts.put(username, new User(username));
				contactChanged();
			}

			@Override
			public void onContactInvited(String username, String reason) {
				// 先取联系人列表，再保存申请，未读数只加这一次
				User newFriends = getContactList().get(Constant.NEW_FRIENDS_USERNAME);
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setReason(reason);
				msg.setTime(System.currentTimeMillis());
				msg.setStatus(InviteMessage.Status.BEINVITEED);
				new InviteMessgeDao(appContext).saveMessage(msg);
				newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
				contactChanged();
			}

			@Override
			public void onContactAgreed(String username) {
				getContactList().put(username, new User(username));
				contactChanged();
			}
		});
	}

	/**
	 * 环信联系人，加上申请与通知、群聊两个入口
	 */
	public synchronized Map<String, User> getContactList() {
		String owner = EMChatManager.getInstance().getCurrentUser();
		// Rebuilds on first use and after a user switch. TextUtils.equals treats two nulls as
		// equal, so while logged out, a map built while logged out is reused.
		if (contactList == null || !TextUtils.equals(owner, contactListOwner)) {
			Map<String, User> contacts = new Hashtable<String, User>();
			// With nobody logged in, only the two fixed entries are added.
			if (owner != null) {
				try {
					for (String username : EMContactManager.getInstance().getContactUserNames())
						contacts.put(username, new User(username));
				} catch (EaseMobException e) {
					EMLog.e("DemoHXSDKHelper", "get contacts fail: " + e.getMessage());
				}
			}
			User newFriends = new User(Constant.NEW_FRIENDS_USERNAME);
			newFriends.setNick("申请与通知");
			// The unread count starts from the unhandled requests stored through InviteMessgeDao.
			newFriends.setUnreadMsgCount(new InviteMessgeDao(appContext).getUnhandledCount());
			contacts.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
			User groups = new User(Constant.GROUP_USERNAME);
			groups.setNick("群聊");
			contacts.put(Constant.GROUP_USERNAME, groups);
			contactList = contacts;
			contactListOwner = owner;
		}
		return contactList;
	}

	/**
	 * MainActivity moves the work to its UI thread itself, so listener threads can call this
	 * directly.
	 */
	private void contactChanged() {
		MainActivity main = MainActivity.getInstance();
		if (main != null)
			main.onContactChanged();
	}
}
