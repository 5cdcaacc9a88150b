// Stands in for the Easemob chat SDK's message event listener (the SDK is not served): told of each
// message that reaches the logged-in user.
package com.easemob.chat;

public interface EMMessageListener {

	void onMessage(EMMessage message);
}
