// Stands in for the Easemob chat SDK's EMContactManager (the SDK is not served). Contacts and
// requests are held in memory for the whole process and reach the invited or answered user through
// EMChatManager's delivery (at once when logged in, else at that user's next login). Accepting a
// request makes the two users contacts of each other.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		String me = currentUser();
		return new ArrayList<String>(contactsOf(me));
	}

	public void addContact(String toAddUsername, final String reason) throws EaseMobException {
		final String me = currentUser();
		EMChatManager.getInstance().deliver(toAddUsername, new Runnable() {
			@Override
			public void run() {
				if (contactListener != null)
					contactListener.onContactInvited(me, reason);
			}
		});
	}

	public void acceptInvitation(final String username) throws EaseMobException {
		final String me = currentUser();
		synchronized (this) {
			contactsOf(me).add(username);
			contactsOf(username).add(me);
		}
		EMChatManager.getInstance().deliver(username, new Runnable() {
			@Override
			public void run() {
				if (contactListener != null)
					contactListener.onContactAgreed(me);
			}
		});
		EMChatManager.getInstance().deliver(me, new Runnable() {
			@Override
			public void run() {
				if (contactListener != null)
					contactListener.onContactAdded(Collections.singletonList(username));
			}
		});
	}

	private String currentUser() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null)
			throw new EaseMobException("not logged in");
		return me;
	}

	private Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}
}
