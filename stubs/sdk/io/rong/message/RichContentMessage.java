// Stand-in for the RongCloud chat SDK: a message with a title, a text and an image, plus an extra the app reads back.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

	private final String title;
	private final String content;
	private final String imgUrl;
	private String extra;

	public RichContentMessage(String title, String content, String imgUrl) {
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public String toString() {
		return title + ": " + content;
	}
}
