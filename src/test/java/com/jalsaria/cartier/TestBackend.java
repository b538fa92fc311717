package com.jalsaria.cartier;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.horaceking.utils.JacksonUtil;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.LoginConnectionManager;
import com.jalsaria.cartier.model.Profile;

import backend.BackendServer;

import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Test support: starts the backend stand-in and points the app at it through its own base-URL
 * setting, logs a phone in through LoginConnectionManager as LoginActivity does, and waits for
 * the app's asynchronous work by idling the main looper.
 */
public class TestBackend {
	private static final long TIMEOUT_MILLIS = 30000;

	private static BackendServer server;

	/** Starts a fresh server on a free port and makes it the app's backend. */
	public static BackendServer start() {
		if (server != null) {
			server.stop();
		}
		server = BackendServer.start(0);
		CartierClient.changeBaseUrl(server.url());
		return server;
	}

	/** Points the app at a server that has stopped, so that each request fails to connect. */
	public static void unreachable() {
		BackendServer down = BackendServer.start(0);
		down.stop();
		CartierClient.changeBaseUrl(down.url());
	}

	/**
	 * Logs the phone in on the server from start(): asks for an SMS code, logs in with it and,
	 * for an unknown phone (error 2011), registers; then keeps the profile as LoginActivity does
	 * (the connection layer keeps the token).
	 */
	public static Profile login(final String phone) {
		final Object[] reply = new Object[1];
		LoginConnectionManager.postVerifyCode(phone, new Reply(reply));
		waitUntil(new Done(reply));
		if (reply[0] instanceof JSONObject && ((JSONObject) reply[0]).has("error")) {
			throw new AssertionError("no SMS code: " + reply[0]);
		}
		final String code = server.smsCode(phone);
		reply[0] = null;
		LoginConnectionManager.loginCartier(phone, code, new Reply(reply) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				if ("2011".equals(json.optString("error"))) {
					LoginConnectionManager.register(code, phone, String.valueOf(System.currentTimeMillis()),
							new Reply(reply));
				} else {
					super.onFailure(statusCode, headers, throwable, json);
				}
			}
		});
		waitUntil(new Done(reply));
		JSONObject user = ((JSONObject) reply[0]).optJSONObject("result").optJSONObject("user");
		if (user == null) {
			throw new AssertionError("login failed: " + reply[0]);
		}
		Profile profile = JacksonUtil.json2Obj(user.toString(), Profile.class);
		Store.saveSharedPreferenceInteger("login_count", Store.getSharedPreferenceInteger("login_count") + 1);
		Store.addPhoneHint(phone);
		Store.saveSharedPreferenceString("user_id", profile.id);
		CartierApplication.mCurrentUser = profile;
		CartierApplication.saveCurrentCustomer();
		return profile;
	}

	/**
	 * Idles the main looper until the condition holds; fails after thirty seconds.
	 */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + condition);
				}
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Keeps a success's or a failure's JSON in reply[0]. */
	private static class Reply extends CartierConnectionManager.HttpResponseHandler {
		private final Object[] reply;

		Reply(Object[] reply) {
			this.reply = reply;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			reply[0] = response;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
			reply[0] = json;
		}
	}

	private static class Done implements Callable<Boolean> {
		private final Object[] reply;

		Done(Object[] reply) {
			this.reply = reply;
		}

		@Override
		public Boolean call() {
			return reply[0] != null;
		}
	}
}
