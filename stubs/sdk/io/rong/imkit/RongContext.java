// Stand-in for the RongCloud chat SDK: the kit's context, which keeps the input extensions of each conversation type.
package io.rong.imkit;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation.ConversationType;

public class RongContext {

	private static final RongContext instance = new RongContext();

	private final Map<ConversationType, InputProvider.ExtendProvider[]> extendProviders = new HashMap<>();

	public static RongContext getInstance() {
		return instance;
	}

	public void resetInputExtentionProvider(ConversationType type, InputProvider.ExtendProvider[] providers) {
		extendProviders.put(type, providers);
	}
}
