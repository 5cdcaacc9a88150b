// Stands in for the Easemob chat SDK's EMMessage (the SDK is not served): a text message between
// two users. EMChatManager.sendMessage fills in the sender and the time.
package com.easemob.chat;

public class EMMessage {

	private String from;
	private final String to;
	private long msgTime;
	private final TextMessageBody body;

	private EMMessage(String content, String to) {
		this.body = new TextMessageBody(content);
		this.to = to;
	}

	public static EMMessage createTxtSendMessage(String content, String toUsername) {
		return new EMMessage(content, toUsername);
	}

	void setSent(String from, long msgTime) {
		this.from = from;
		this.msgTime = msgTime;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public TextMessageBody getBody() {
		return body;
	}
}
