// Stand-in for the Umeng update SDK: no update server here; each check answers status, "no update" (1) unless a run or test sets another.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** What the update server answers: 0 an update, 1 no update, any other a failed check. */
	public static int status = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener answered = listener;
		if (answered == null) {
			return;
		}
		final int answer = status;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answered.onUpdateReturned(answer, new UpdateResponse());
			}
		});
	}

	/** Would download and install the update; there is none to fetch here. */
	public static void forceUpdate(Context context) {
	}
}
