package com.jalsaria.cartier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.FavoriteCarConnectionManager;
import com.jalsaria.cartier.connection.FileUploadCommand;
import com.jalsaria.cartier.connection.PostCarConnectionManager;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.car.CarSelectActivity;
import com.jalsaria.cartier.ui.activity.gps.CityListActivity;
import com.jalsaria.cartier.ui.widget.ColorSelectView;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support beside TestBackend, for the steps a user or another dealer takes: dealers post cars
 * and photos and keep favourites on the backend stand-in; a logged-in dealer starts the app (with
 * a city picked or not); screens open and hand their results back; pickers, lists, popups, taps
 * and touches.
 */
public class Screens {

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
			TestBackend.waitUntil(() -> ids.size() > before);
		}
		return ids;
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

	/** The logged-in dealer keeps the car among his favourites, as on another phone. */
	public static void keep(String adId) {
		HashMap<String, Object> car = new HashMap<String, Object>();
		car.put("adId", adId);
		final boolean[] kept = new boolean[1];
		FavoriteCarConnectionManager.postFavoriteCar(car, new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				kept[0] = true;
			}
		});
		TestBackend.waitUntil(() -> kept[0]);
	}

	/** A small picture of one colour written to the file as PNG. */
	public static File picture(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The logged-in dealer opens the app: the launcher screen goes on to MainActivity. */
	public static MainActivity launch() {
		return next(Robolectric.setupActivity(LoginActivity.class), MainActivity.class);
	}

	/** Logs the phone in, starts the app as its launcher does and picks Shanghai with the city chip. */
	public static MainActivity openMain(String phone) {
		TestBackend.login(phone);
		MainActivity main = launch();
		main.findViewById(R.id.city_text_layout).performClick();
		CityListActivity cities = nextForResult(main, CityListActivity.class);
		final ListView list = (ListView) cities.findViewById(R.id.first_list_view);
		TestBackend.waitUntil(() -> list.getCount() > 1);
		pick(list, "上海");
		returnTo(main, cities);
		return main;
	}

	/** The entry at index of the home page's first grid, once the page is built. */
	public static View homeEntry(MainActivity main, int index) {
		final LinearLayout page = (LinearLayout) main.findViewById(R.id.home_page_container);
		TestBackend.waitUntil(() -> page.getChildCount() > 0);
		return ((FlowGridView) page.getChildAt(0)).getChildAt(index);
	}

	/** Taps the brand field, walks brand, series and model in the picker and hands its result back. */
	public static void pickModel(Activity host, View brand, String... names) {
		brand.performClick();
		CarSelectActivity picker = nextForResult(host, CarSelectActivity.class);
		int[] lists = { R.id.first_list_view, R.id.list_second, R.id.list_third };
		for (int level = 0; level < names.length; level++) {
			final ListView list = (ListView) picker.findViewById(lists[level]);
			TestBackend.waitUntil(() -> list.getCount() > 0);
			pick(list, names[level]);
		}
		assertTrue(picker.isFinishing());
		returnTo(host, picker);
	}

	/** Taps the row of a list of brands or cities that has this name. */
	public static void pick(ListView list, String name) {
		for (int row = 0; row < list.getCount(); row++) {
			Object item = list.getItemAtPosition(row);
			if (item instanceof CarType && name.equals(((CarType) item).name)
					|| item instanceof CityModel && name.equals(((CityModel) item).name)) {
				list.performItemClick(null, row, row);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " is not in the list");
	}

	/** The screen has finished: its result goes back to the activity that started it for one. */
	public static void returnTo(Activity caller, Activity screen) {
		idle();
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		idle();
	}

	/** What the screen started last; it must be of that type. */
	public static Intent started(Activity from, Class<? extends Activity> type) {
		return ofType(shadowOf(from).getNextStartedActivity(), type);
	}

	/** The activity that the screen started last, built and shown; it must be of that type. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** The same for the activity that the screen started last for a result. */
	public static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
		Intent intent = ofType(shadowOf(from).getNextStartedActivityForResult().intent, type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent ofType(Intent intent, Class<?> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the swatch at index of a ColorSelectView holding count colours, six to a row. */
	public static void tapColour(ColorSelectView colours, int index, int count) {
		colours.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		colours.layout(0, 0, 600, colours.getMeasuredHeight());
		float rowHeight = colours.getMeasuredHeight() / (float) ((count + 5) / 6);
		long now = SystemClock.uptimeMillis();
		colours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				100 * (index % 6 + 0.5f), rowHeight * (index / 6 + 0.5f), 0));
		idle();
	}

	/** Taps what shows this text: the nearest view up from it that takes clicks. */
	public static void tapText(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("\"" + text + "\" is not shown");
		}
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** The first view under root (itself included) that shows this text. */
	public static View find(View root, final String text) {
		return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
	}

	/** The first shown view with that id under root (pages of a pager included). */
	public static View find(View root, final int id) {
		return find(root, view -> view.getId() == id && view.isShown());
	}

	/** The first view of that type under root. */
	public static View find(View root, final Class<?> type) {
		return find(root, view -> type.isInstance(view));
	}

	private static View find(View root, Predicate<View> wanted) {
		if (wanted.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the screen's share button and the share dialog's option: 0 the WeChat timeline, 1 a chat. */
	public static void share(Activity screen, int option) {
		screen.findViewById(R.id.share_image).performClick();
		ViewGroup options = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		options.getChildAt(option).performClick();
	}

	/** A touch of the kind given, as a finger makes it, dispatched to the view. */
	public static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		idle();
	}

	/** A finger put down at one point of the view, moved to another and lifted there. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** The user pulls the list down from its top, which refreshes it. */
	public static void pull(ListView list) {
		list.setSelection(0);
		idle();
		drag(list, 50, 10, 50, 400);
	}

	/** The user flings the list to its end, where it loads more. */
	public static void scrollToEnd(PullToRefreshListView list) {
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		list.setSelection(list.getCount() - 2);
		idle();
		list.scrollListBy(list.getHeight());
		idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The rows a list shows, its header and footer views aside. */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of a list at this position, scrolled into view. */
	public static View row(ListView list, int position) {
		list.setSelection(position);
		frame();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The popup window shown last. */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the clock run on for a frame or so, so that pending layouts and short delays happen. */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
