// Stand-in for the RongCloud chat SDK: one user's conversation with a target, its messages and unread count.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, CHATROOM, SYSTEM;

		public String getName() {
			return name().toLowerCase();
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	public final List<Message> messages = new ArrayList<>();
	public int unreadCount;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}
}
