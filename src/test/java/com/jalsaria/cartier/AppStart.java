package com.jalsaria.cartier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.FileUploadCommand;
import com.jalsaria.cartier.connection.PostCarConnectionManager;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The browse tests' steps beside Screens': dealers post cars and photos on the backend stand-in, a
 * logged-in dealer opens the app with no city picked, a screen's result goes back to its caller,
 * a list is flung to its end, a view is found in pages.
 */
public class AppStart {

	/**
	 * Logs the phone in and posts one car for each spec (title, then key/value pairs of its form;
	 * "images" takes uploaded names joined by commas) in the city; returns their ids.
	 */
	public static List<String> postCars(String phone, String cityId, String[]... specs) {
		TestBackend.login(phone);
		final List<String> ids = new ArrayList<String>();
		for (String[] spec : specs) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("title", spec[0]);
			params.put("地区", cityId);
			params.put("行驶里程", "3");
			for (int i = 1; i < spec.length; i += 2) {
				params.put(spec[i], "images".equals(spec[i]) ? spec[i + 1].split(",") : spec[i + 1]);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("params", params);
			map.put("categoryEnglishName", "ershouqiche");
			final int before = ids.size();
			PostCarConnectionManager.post(map, new CartierConnectionManager.HttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
					ids.add(obj.optJSONObject("result").optString("id"));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
					throw new AssertionError(json.toString());
				}
			});
			TestBackend.waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ids.size() > before;
				}
			});
		}
		return ids;
	}

	/** The logged-in dealer opens the app: the launcher screen goes on to MainActivity. */
	public static MainActivity launch() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		return Screens.next(login, MainActivity.class);
	}

	/** The screen has finished: its result goes back to the activity that started it for one. */
	public static void returnTo(Activity caller, Activity screen) {
		ShadowLooper.idleMainLooper();
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** The first shown view with that id under the view (pages of a pager included). */
	public static View find(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A photo uploaded as the app uploads it; returns its stored name. */
	public static String upload(BackendServer server, String content) throws Exception {
		JSONObject config = new JSONObject(new java.util.Scanner(new java.net.URL(server.url()
				+ "mobile.config/?type=cartier").openStream(), "UTF-8").useDelimiter("\\A").next())
				.getJSONObject("result").getJSONObject("imageConfig");
		FileUploadCommand.ImageConfig imageConfig = new FileUploadCommand.ImageConfig();
		imageConfig.server = config.getString("server");
		imageConfig.policy = config.getJSONObject("params").getString("policy");
		imageConfig.signature = config.getJSONObject("params").getString("signature");
		File file = File.createTempFile("car", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return FileUploadCommand.create(file.getAbsolutePath()).doUpload(RuntimeEnvironment.getApplication(), imageConfig);
	}

	/** The user flings the list to its end, where it loads more. */
	public static void scrollToEnd(PullToRefreshListView list) {
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		list.setSelection(list.getCount() - 2);
		ShadowLooper.idleMainLooper();
		list.scrollListBy(list.getHeight());
		ShadowLooper.idleMainLooper();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
