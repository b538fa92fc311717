// Stand-in for the RongCloud chat SDK: an input of the chat screen; ExtendProvider is one behind its "+" button.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

	public static abstract class ExtendProvider {

		public ExtendProvider(RongContext context) {
		}
	}
}
