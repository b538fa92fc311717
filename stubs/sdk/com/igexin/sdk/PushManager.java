// Stand-in for the Getui push SDK: no push service here; a run or test gives the client id and the pushed payloads, which reach the app's receiver as the service's broadcasts.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	/** The action the app's manifest registers its push receiver for. */
	public static final String ACTION = "com.igexin.sdk.action.cartier";

	private static final PushManager instance = new PushManager();

	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return this.context != null;
	}

	/** The service has given this device a client id; false when the app has not started the service. */
	public boolean giveClientId(String clientId) {
		return broadcast(new Intent(ACTION).putExtra("action", 10002).putExtra("clientid", clientId));
	}

	/** A message has been pushed to this device; false when the app has not started the service. */
	public boolean givePayload(String taskId, String messageId, byte[] payload) {
		return broadcast(new Intent(ACTION).putExtra("action", 10001).putExtra("taskid", taskId)
				.putExtra("messageid", messageId).putExtra("payload", payload));
	}

	private boolean broadcast(Intent intent) {
		if (context == null) {
			return false;
		}
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
		return true;
	}
}
