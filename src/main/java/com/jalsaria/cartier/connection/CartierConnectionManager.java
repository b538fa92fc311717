package com.jalsaria.cartier.connection;

import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.Store;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the connection managers: sends a request to CartierClient.BASE_URL + path (a post to a
 * full URL goes to that URL, as an upload does) with the app's headers (token, apikey, version,
 * channel, udid, city) and the persistent cookie store.
 * Parameters go as loopj's RequestParams encodes them (a map as key[sub], a list as key[i], an
 * array as key[], a File as a multipart part).
 * Replies are {"result": ...}. A reply with "error", a non-2xx status or a body that is no JSON
 * object reaches onFailure, always with a JSON object holding "error" and "message" and with
 * non-null headers; a failed connection gives error = the status (0 when nothing answered).
 * Both callbacks run on the main thread. The token of a reply whose result holds "user" and
 * "token" (login and registration) is saved as "key_token" and sent with every later request.
 */
public class CartierConnectionManager {

	public static String DEVICE_UDID = Settings.Secure.getString(
			CartierApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

	private static AsyncHttpClient mClient = new AsyncHttpClient();

	protected static void get(String path, Map<String, Object> paramMap, HttpResponseHandler responseHandler) {
		client().get(CartierApplication.getContext(), CartierClient.BASE_URL + path, headers(),
				toRequestParams(paramMap), new Dispatcher(responseHandler));
	}

	protected static void post(String path, Map<String, Object> paramMap, HttpResponseHandler responseHandler) {
		client().post(CartierApplication.getContext(), path.startsWith("http") ? path : CartierClient.BASE_URL + path,
				headers(), toRequestParams(paramMap), null, new Dispatcher(responseHandler));
	}

	/**
	 * Sends the body as it is: gzip bytes held one char per byte (TrackUtil.compress).
	 */
	protected static void postTrack(String path, String body, HttpResponseHandler responseHandler) {
		ByteArrayEntity entity;
		try {
			entity = new ByteArrayEntity(body.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		entity.setContentEncoding("gzip");
		client().post(CartierApplication.getContext(), CartierClient.BASE_URL + path, headers(), entity,
				"application/json", new Dispatcher(responseHandler));
	}

	private static AsyncHttpClient client() {
		mClient.setCookieStore(new PersistentCookieStore(CartierApplication.getContext()));
		return mClient;
	}

	private static Header[] headers() {
		return new Header[] { header("token", Store.getSharedPreferenceString("key_token")),
				header("apikey", "api_cartier"), header("version", CartierApplication.getVersionInfo()[1]),
				header("channel", "ershouche"), header("udid", DEVICE_UDID),
				header("city", Store.getSharedPreferenceString("location_place_english_name")) };
	}

	private static Header header(String name, String value) {
		return new BasicHeader(name, value == null ? "" : value);
	}

	private static RequestParams toRequestParams(Map<String, Object> paramMap) {
		RequestParams params = new RequestParams();
		if (paramMap == null) {
			return params;
		}
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof File) {
				try {
					params.put(entry.getKey(), (File) value);
				} catch (FileNotFoundException e) {
					Log.w("connection", e.toString());
				}
			} else if (value != null) {
				params.put(entry.getKey(), value);
			}
		}
		return params;
	}

	/**
	 * What callers implement: onSuccess(int, Header[], JSONObject) and
	 * onFailure(int, Header[], Throwable, JSONObject), as JsonHttpResponseHandler declares them.
	 */
	public static class HttpResponseHandler extends JsonHttpResponseHandler {
	}

	/**
	 * Takes loopj's reply on the main looper and hands it to the caller's handler.
	 */
	private static class Dispatcher extends AsyncHttpResponseHandler {

		private final HttpResponseHandler mHandler;

		Dispatcher(HttpResponseHandler handler) {
			super(Looper.getMainLooper());
			mHandler = handler;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			deliver(statusCode, headers, responseBody, null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			deliver(statusCode, headers, responseBody, error);
		}

		private void deliver(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (headers == null) {
				headers = new Header[0];
			}
			JSONObject json = null;
			if (responseBody != null) {
				try {
					json = new JSONObject(new String(responseBody, "UTF-8"));
				} catch (JSONException e) {
					json = null;
				} catch (UnsupportedEncodingException e) {
					json = null;
				}
			}
			if (json != null && error == null && !json.has("error")) {
				saveToken(json);
				mHandler.onSuccess(statusCode, headers, json);
				return;
			}
			if (json == null) {
				json = new JSONObject();
			}
			try {
				if (!json.has("error")) {
					json.put("error", statusCode);
				}
				if (!json.has("message")) {
					json.put("message", statusCode == 0 ? "网络连接失败，请稍后再试" : "请求失败(" + statusCode + ")");
				}
			} catch (JSONException e) {
				Log.w("connection", e.toString());
			}
			if (error == null) {
				error = new Exception(json.optString("message"));
			}
			mHandler.onFailure(statusCode, headers, error, json);
		}

		private void saveToken(JSONObject json) {
			JSONObject result = json.optJSONObject("result");
			if (result != null && result.has("user") && result.has("token")) {
				Store.saveSharedPreferenceString("key_token", result.optString("token"));
			}
		}
	}
}
