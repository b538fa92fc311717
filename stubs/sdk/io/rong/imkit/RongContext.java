// Stand-in for the RongCloud chat SDK: the kit's context; its plain chat screens have no input extensions to keep.
package io.rong.imkit;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation.ConversationType;

public class RongContext {

	private static final RongContext instance = new RongContext();

	public static RongContext getInstance() {
		return instance;
	}

	public void resetInputExtentionProvider(ConversationType type, InputProvider.ExtendProvider[] providers) {
	}
}
