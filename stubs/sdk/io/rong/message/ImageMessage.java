// Stand-in for the RongCloud chat SDK: an image message, whose picture the app shows from its remote address.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	private Uri remoteUri;

	public Uri getRemoteUri() {
		return remoteUri;
	}
}
