// Stand-in for the RongCloud chat SDK: a message kept in a conversation of the in-process chat.
package io.rong.imlib.model;

public class Message {

	private final int messageId;
	private final String senderUserId;
	private final MessageContent content;

	public Message(int messageId, String senderUserId, MessageContent content) {
		this.messageId = messageId;
		this.senderUserId = senderUserId;
		this.content = content;
	}

	public int getMessageId() {
		return messageId;
	}

	public MessageContent getContent() {
		return content;
	}

	public String getObjectName() {
		return content.getClass().getSimpleName();
	}
}
