// Stand-in for the RongCloud chat SDK: the chat kit the app drives; its chat screens only record what they were asked to open.
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLongClick(Context context, View view, Message message);

		boolean onMessageLinkClick(String link);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	/** The chats the app asked to open, oldest first, as rong://<package>/conversation/<type>?targetId=<id>&title=<title>. */
	public static final List<Uri> openedChats = new ArrayList<>();

	private static RongIM instance;
	private static ConversationBehaviorListener behaviorListener;
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;

	private final String packageName;
	private final Map<String, UserInfo> userInfoCache = new HashMap<>();

	private RongIM(String packageName) {
		this.packageName = packageName;
	}

	public static void init(Context context) {
		instance = new RongIM(context.getPackageName());
		RongIMClient.reset();
		openedChats.clear();
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.connect(token, callback);
		return instance;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		behaviorListener = listener;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
		userInfoProvider = provider;
		cacheUserInfo = cache;
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, ConversationType... types) {
		RongIMClient.setOnReceiveUnreadCountChangedListener(listener, types);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, ConversationType.PRIVATE, targetUserId, title);
	}

	/** Records the chat asked for; opening it reads its messages. */
	public void startConversation(Context context, ConversationType type, String targetId, String title) {
		openedChats.add(new Uri.Builder().scheme("rong").authority(packageName).appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build());
		if (getRongIMClient() != null) {
			getRongIMClient().read(type, targetId);
		}
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}

	/** A user as the chat screens show him: from the cache, else from the app's provider. */
	public UserInfo getUserInfo(String userId) {
		UserInfo userInfo = userInfoCache.get(userId);
		if (userInfo == null && userInfoProvider != null) {
			userInfo = userInfoProvider.getUserInfo(userId);
			if (userInfo != null && cacheUserInfo) {
				refreshUserInfoCache(userInfo);
			}
		}
		return userInfo;
	}

	/** A tap on a message in an open chat, as the user makes it; the app's behaviour listener answers it. */
	public boolean clickMessage(Context context, Message message) {
		return behaviorListener != null && behaviorListener.onMessageClick(context, null, message);
	}

	public void disconnect(boolean receivePush) {
		RongIMClient.disconnect();
	}
}
