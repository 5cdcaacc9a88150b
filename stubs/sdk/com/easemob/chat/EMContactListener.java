// Stands in for the Easemob chat SDK's EMContactListener (the SDK is not served): contact events of
// the logged-in user.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactAdded(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);
}
