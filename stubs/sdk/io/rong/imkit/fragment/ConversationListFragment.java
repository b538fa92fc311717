// Stand-in for the RongCloud chat SDK: the conversation list screen, plain: the connected user's conversations as text.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {

	private Uri uri;
	private TextView list;

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new TextView(getActivity());
		list.setPadding(24, 24, 24, 24);
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		StringBuilder text = new StringBuilder();
		RongIMClient client = RongIMClient.getInstance();
		if (client != null) {
			for (Conversation conversation : client.getConversationList()) {
				UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
				text.append(user == null ? conversation.getTargetId() : user.getName()).append("  (")
						.append(conversation.unreadCount).append(")\n");
			}
		}
		list.setText(text);
	}
}
