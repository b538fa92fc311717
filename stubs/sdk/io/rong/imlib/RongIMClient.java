// Stand-in for the RongCloud chat SDK: the in-process chat — connection by token, each user's conversations, send, unread counts.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN_TARGET
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	/** Each user's conversations, keyed by type and target. */
	private static Map<String, Map<String, Conversation>> boxes = new HashMap<>();
	private static int lastMessageId;
	private static RongIMClient connected;
	private static RongIM.OnReceiveUnreadCountChangedListener unreadListener;
	private static List<ConversationType> unreadTypes;

	private final String userId;

	private RongIMClient(String userId) {
		this.userId = userId;
	}

	/** Starts the chat empty, as a new app process finds it. */
	public static void reset() {
		boxes = new HashMap<>();
		connected = null;
		unreadListener = null;
	}

	/** The client of the connected user, or null. */
	public static RongIMClient getInstance() {
		return connected;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Accepts only the token the app's backend issues for a user: "<userId>:" and 16 hex digits of SHA-256("cartier-im:" + userId). */
	public static void connect(String token, final ConnectCallback callback) {
		int colon = token == null ? -1 : token.lastIndexOf(':');
		final String userId = colon < 0 ? null : token.substring(0, colon);
		if (userId == null || !token.substring(colon + 1).equals(tokenHash(userId))) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onTokenIncorrect();
				}
			});
			return;
		}
		connected = new RongIMClient(userId);
		post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(userId);
			}
		});
		unreadChanged();
	}

	private static String tokenHash(String userId) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(("cartier-im:" + userId).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				hex.append(String.format("%02x", digest[i]));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void disconnect() {
		connected = null;
	}

	public static void setOnReceiveUnreadCountChangedListener(RongIM.OnReceiveUnreadCountChangedListener listener,
			ConversationType... types) {
		unreadListener = listener;
		unreadTypes = Arrays.asList(types);
		unreadChanged();
	}

	/** Tells the unread listener the connected user's unread count in the types it listens to. */
	private static void unreadChanged() {
		final RongIM.OnReceiveUnreadCountChangedListener listener = unreadListener;
		if (listener == null || connected == null) {
			return;
		}
		int count = 0;
		for (Conversation conversation : box(connected.userId).values()) {
			if (unreadTypes.contains(conversation.getConversationType())) {
				count += conversation.unreadCount;
			}
		}
		final int total = count;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onMessageIncreased(total);
			}
		});
	}

	private static Map<String, Conversation> box(String userId) {
		Map<String, Conversation> box = boxes.get(userId);
		if (box == null) {
			box = new LinkedHashMap<>();
			boxes.put(userId, box);
		}
		return box;
	}

	private static Conversation conversation(String userId, ConversationType type, String targetId) {
		Map<String, Conversation> box = box(userId);
		String key = type + "/" + targetId;
		Conversation conversation = box.get(key);
		if (conversation == null) {
			conversation = new Conversation(type, targetId);
			box.put(key, conversation);
		}
		return conversation;
	}

	/** The user has opened the conversation: its messages count as read. */
	public void read(ConversationType type, String targetId) {
		conversation(userId, type, targetId).unreadCount = 0;
		unreadChanged();
	}

	/** Stores the message in the sender's conversation and, for a private one, in the receiver's, whose unread count it raises. */
	public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent, String pushData,
			final SendMessageCallback callback) {
		final int messageId = ++lastMessageId;
		final boolean sent = targetId != null && targetId.length() > 0;
		if (sent) {
			conversation(userId, type, targetId).messages.add(new Message(messageId, userId, content));
			if (type == ConversationType.PRIVATE) {
				Conversation received = conversation(targetId, type, userId);
				received.messages.add(new Message(++lastMessageId, userId, content));
				received.unreadCount++;
			}
			unreadChanged();
		}
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (sent) {
						callback.onSuccess(messageId);
					} else {
						callback.onError(messageId, ErrorCode.UNKNOWN_TARGET);
					}
				}
			});
		}
	}

	public List<Conversation> getConversationList() {
		return new ArrayList<>(box(userId).values());
	}

	public boolean clearMessages(ConversationType type, String targetId) {
		Conversation conversation = box(userId).get(type + "/" + targetId);
		if (conversation != null) {
			conversation.messages.clear();
			conversation.unreadCount = 0;
			unreadChanged();
		}
		return true;
	}

	public boolean removeConversation(ConversationType type, String targetId) {
		boolean removed = box(userId).remove(type + "/" + targetId) != null;
		unreadChanged();
		return removed;
	}

	public void quitGroup(String groupId, final OperationCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}
}
