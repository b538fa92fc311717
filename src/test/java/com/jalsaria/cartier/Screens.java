package com.jalsaria.cartier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.car.CarSelectActivity;
import com.jalsaria.cartier.ui.activity.gps.CityListActivity;
import com.jalsaria.cartier.ui.widget.ColorSelectView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test support for the screens a user walks through: the app's start with a logged-in phone and
 * a city picked, the brand picker, taps on texts, swatches and touches.
 */
public class Screens {

	/** Logs the phone in, starts the app as its launcher does and picks Shanghai with the city chip. */
	public static MainActivity openMain(String phone) {
		TestBackend.login(phone);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.city_text_layout).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, asked.intent).setup().get();
		final ListView list = (ListView) cities.findViewById(R.id.first_list_view);
		TestBackend.waitUntil(() -> list.getCount() > 1);
		pick(list, "上海");
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		idle();
		return main;
	}

	/** Taps the brand field, walks brand, series and model in the picker and hands its result back. */
	public static void pickModel(Activity host, View brand, String... names) {
		brand.performClick();
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		CarSelectActivity picker = Robolectric.buildActivity(CarSelectActivity.class, asked.intent).setup().get();
		int[] lists = { R.id.first_list_view, R.id.list_second, R.id.list_third };
		for (int level = 0; level < names.length; level++) {
			final ListView list = (ListView) picker.findViewById(lists[level]);
			TestBackend.waitUntil(() -> list.getCount() > 0);
			pick(list, names[level]);
		}
		assertTrue(picker.isFinishing());
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		idle();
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

	public static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A touch of the kind given, as a finger makes it, dispatched to the view. */
	public static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row view of a list at this position, scrolled into view. */
	public static View row(ListView list, int position) {
		list.setSelection(position);
		frame();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Lets the clock run on for a frame or so, so that pending layouts and short delays happen. */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity that the screen started last, built and shown; it must be of that type. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
