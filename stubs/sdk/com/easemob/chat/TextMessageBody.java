// Stands in for the Easemob chat SDK's TextMessageBody (the SDK is not served): a text message's text.
package com.easemob.chat;

public class TextMessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
