// Stand-in for the RongCloud chat SDK: a text message with an extra the app reads back.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	private String extra;

	public String getExtra() {
		return extra;
	}
}
