// Stand-in for the iFlytek speech SDK: its start with the app's id (nothing to start here).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
