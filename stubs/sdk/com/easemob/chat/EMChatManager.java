// Stands in for the Easemob chat SDK's EMChatManager (the SDK is not served). Sign-in accepts any
// name and password. Conversations and text messages are held in memory for the whole process;
// an event for a user (a message, a contact request or answer) reaches the listeners at once when
// that user is logged in, otherwise at that user's next login. Listeners run on the caller's thread.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	private long lastMsgTime;
	private EMMessageListener messageListener;
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final Map<String, List<Runnable>> pending = new HashMap<String, List<Runnable>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		List<Runnable> events;
		synchronized (this) {
			currentUser = username;
			events = pending.remove(username);
		}
		if (callback != null)
			callback.onSuccess();
		if (events != null)
			for (Runnable event : events)
				event.run();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Conversations are kept in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null)
			return false;
		nicks.put(currentUser, nick);
		return true;
	}

	public void setMessageListener(EMMessageListener listener) {
		messageListener = listener;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	public synchronized EMConversation getConversation(String username) {
		return conversationWith(currentUser, username);
	}

	public void sendMessage(final EMMessage message) throws EaseMobException {
		synchronized (this) {
			if (currentUser == null)
				throw new EaseMobException("not logged in");
			lastMsgTime = Math.max(System.currentTimeMillis(), lastMsgTime + 1);
			message.setSent(currentUser, lastMsgTime);
			conversationWith(currentUser, message.getTo()).addMessage(message, false);
			if (!message.getTo().equals(currentUser))
				conversationWith(message.getTo(), currentUser).addMessage(message, true);
		}
		deliver(message.getTo(), new Runnable() {
			@Override
			public void run() {
				if (messageListener != null)
					messageListener.onMessage(message);
			}
		});
	}

	/** Runs the event now when the user is logged in, else keeps it for the user's next login. */
	void deliver(String username, Runnable event) {
		synchronized (this) {
			if (!username.equals(currentUser)) {
				List<Runnable> events = pending.get(username);
				if (events == null) {
					events = new ArrayList<Runnable>();
					pending.put(username, events);
				}
				events.add(event);
				return;
			}
		}
		event.run();
	}

	private Hashtable<String, EMConversation> conversationsOf(String owner) {
		if (owner == null)
			return new Hashtable<String, EMConversation>();
		Hashtable<String, EMConversation> table = conversations.get(owner);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(owner, table);
		}
		return table;
	}

	private EMConversation conversationWith(String owner, String username) {
		Hashtable<String, EMConversation> table = conversationsOf(owner);
		EMConversation conversation = table.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			table.put(username, conversation);
		}
		return conversation;
	}
}
