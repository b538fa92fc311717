package com.jalsaria.cartier.ui.activity.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.PurchaseConnectionManager;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.activity.MainActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WantAdsTest {

	@Before
	public void startBackend() {
		TestBackend.start();
	}

	@Test
	public void theListPagesRefreshesAndCallsOrMessagesABuyer() {
		for (int i = 0; i < 21; i++) {
			postWantAd("139000000" + (10 + i), "大众", new String[] { "m21" }, "10", "20", "黑");
		}
		PurchaseListActivity wanted = openWantAds();
		final ListView list = (ListView) wanted.findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> ads(list) == 20);
		WantedCarModel newest = (WantedCarModel) list.getAdapter().getItem(1);
		assertEquals("13900000030", newest.user.mobile);

		scrollToEnd(list);
		TestBackend.waitUntil(() -> ads(list) == 21);
		pullDown(list);
		TestBackend.waitUntil(() -> ads(list) == 21 && list.getAdapter().getItem(1) instanceof WantedCarModel);

		View row = Screens.row(list, 1);
		assertEquals("大众", ((TextView) row.findViewById(R.id.car_title)).getText().toString());
		row.findViewById(R.id.car_tel_layout).performClick();
		Intent dial = shadowOf(wanted).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000030", dial.getDataString());

		row.findViewById(R.id.car_msg_layout).performClick();
		Screens.idle();
		String buyer = newest.user.getId();
		assertEquals(buyer, RongIM.openedChats.get(RongIM.openedChats.size() - 1).getQueryParameter("targetId"));
		Conversation chat = null;
		for (Conversation c : RongIMClient.getInstance().getConversationList()) {
			if (buyer.equals(c.getTargetId())) {
				chat = c;
			}
		}
		assertEquals(newest.id, ((RichContentMessage) chat.messages.get(0).getContent()).getExtra());
	}

	@Test
	public void theTabsFilterTheListByBrandAreaAndPriceAndSortIt() {
		postWantAd("13900000011", "大众", new String[] { "m21" }, "10", "20", "黑");
		postWantAd("13900000012", "宝马", new String[] { "m100" }, "30", "50", "白");
		postWantAd("13900000013", "奥迪", new String[] { "m21", "m200" }, "20", "30", "不限");
		PurchaseListActivity wanted = openWantAds();
		final ListView list = (ListView) wanted.findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> ads(list) == 3);
		View tabs = wanted.findViewById(R.id.tab_bar);

		tabs.findViewById(R.id.car_list_type_layout).performClick();
		View brands = popup().getContentView();
		Screens.pick((ListView) brands.findViewById(R.id.first_list_view), "宝马");
		// Row 0 of the series is "不限车系".
		((ListView) brands.findViewById(R.id.list_second)).performItemClick(null, 0, 0);
		Screens.idle();
		TestBackend.waitUntil(() -> titles(list).equals("宝马"));
		tabs.findViewById(R.id.car_list_type_layout).performClick();
		Screens.tapText(popup().getContentView(), "不限品牌");
		TestBackend.waitUntil(() -> titles(list).equals("奥迪,宝马,大众"));

		tabs.findViewById(R.id.car_location_layout).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(wanted).getNextStartedActivityForResult();
		ProvinceMultiSelectActivity areas = Robolectric.buildActivity(ProvinceMultiSelectActivity.class,
				asked.intent).setup().get();
		Screens.pick((ListView) areas.findViewById(R.id.first_list_view), "上海");
		areas.findViewById(R.id.tab_bar_right).performClick();
		shadowOf(wanted).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
		TestBackend.waitUntil(() -> titles(list).equals("奥迪,大众"));
		assertEquals("上海", ((TextView) tabs.findViewById(R.id.car_list_location)).getText().toString());

		tabs.findViewById(R.id.car_sort_layout).performClick();
		ListView sorts = (ListView) popup().getContentView();
		sorts.performItemClick(null, 1, 1);
		TestBackend.waitUntil(() -> titles(list).equals("大众,奥迪"));

		tabs.findViewById(R.id.car_list_price_layout).performClick();
		View prices = popup().getContentView();
		View range = ((ViewGroup) prices.findViewById(R.id.range_seekbar_container)).getChildAt(0);
		Screens.frame();
		// Eight steps from x 16 to the width less 16: the low thumb to "3", the high one from "不限" to "10".
		float step = (range.getWidth() - 32) / 8f;
		slide(range, 16 + step, 16 + step);
		slide(range, 16 + 8 * step, 16 + 3 * step);
		prices.findViewById(R.id.confirm_btn).performClick();
		TestBackend.waitUntil(() -> titles(list).equals("大众"));
		assertEquals("3-10万", ((TextView) tabs.findViewById(R.id.car_list_price)).getText().toString());
	}

	/** The home page's want-ads entry, from the app's start. */
	private static PurchaseListActivity openWantAds() {
		MainActivity main = Screens.openMain("13800000001");
		TestBackend.waitUntil(() -> RongIMClient.getInstance() != null
				&& Screens.find(main.getWindow().getDecorView(), "求购信息") != null);
		Screens.tapText(main.getWindow().getDecorView(), "求购信息");
		return Screens.next(main, PurchaseListActivity.class);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The titles of the want ads the list shows, in order. */
	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof WantedCarModel) {
				titles.append(titles.length() == 0 ? "" : ",").append(((WantedCarModel) list.getAdapter().getItem(i)).title);
			}
		}
		return titles.toString();
	}

	/** A finger put down at one x of a range bar, moved to another and lifted there. */
	private static void slide(View range, float down, float up) {
		long now = SystemClock.uptimeMillis();
		range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, down, 10, 0));
		range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, up, 10, 0));
		range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, up, 10, 0));
		Screens.idle();
	}

	/** The want ads the list shows now (its rows less the header and footer). */
	private static int ads(ListView list) {
		int ads = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ads += list.getAdapter().getItem(i) instanceof WantedCarModel ? 1 : 0;
		}
		return ads;
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 2);
		Screens.frame();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Screens.idle();
	}

	private static void pullDown(ListView list) {
		list.setSelection(0);
		Screens.frame();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			long now = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0));
		}
		Screens.idle();
	}

	/** Logs the buyer's phone in and posts a want ad with the app's manager, as his phone would. */
	private static String postWantAd(String phone, String brand, String[] areas, String from, String to,
			String colour) {
		Profile buyer = TestBackend.login(phone);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("车品牌", brand);
		params.put("title", brand);
		params.put("收车区域", areas);
		params.put("收车价格from", from);
		params.put("收车价格to", to);
		params.put("车辆颜色", colour);
		params.put("contact", phone);
		params.put("地区", "m21");
		params.put("wanted", 1);
		HashMap<String, Object> ad = new HashMap<String, Object>();
		ad.put("uuid", buyer.getId());
		ad.put("cityEnglishName", "shanghai");
		ad.put("categoryEnglishName", "ershouqiche");
		ad.put("params", params);
		final String[] id = new String[1];
		PurchaseConnectionManager.post(ad, new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				id[0] = obj.optJSONObject("result").optString("id");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				id[0] = "failed: " + json;
			}
		});
		TestBackend.waitUntil(() -> id[0] != null);
		assertTrue(id[0], !id[0].startsWith("failed"));
		return id[0];
	}
}
