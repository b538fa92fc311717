// Stand-in for the LeanCloud storage SDK: starts the in-process object store, empty, for this app process.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	public static void initialize(Context context, String appId, String appKey) {
		ObjectStore.reset();
	}
}
