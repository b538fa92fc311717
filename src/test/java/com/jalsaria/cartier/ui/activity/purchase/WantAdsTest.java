/*
 * Covers want ads end to end: the list with paging, refresh, calls and messages, its brand, area,
 * price and sort filters, the posting form with its pickers and daily limit, the user's own ads
 * with delete, the cars related to an ad, and a link that opens one ad. Ads and cars are seeded
 * through the app's own connection managers by post, each after logging in as its poster, so
 * seeded ads belong to other users except those posted under the number openWantAds logs in with.
 * Pickers are built from the intents the screens start and their results handed back with
 * receiveResult, and every change that needs the backend is awaited with TestBackend.waitUntil.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.PostCarConnectionManager;
import com.jalsaria.cartier.connection.PurchaseConnectionManager;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.widget.ColorSelectView;
import com.iflytek.cloud.SpeechRecognizer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WantAdsTest {

	/**
	 * The version text picked in the model picker, then expected both on the form and in the
	 * posted ad's title.
	 */
	private static final String PASSAT = "2014款 1.8TSI DSG尊荣版";

	@Before
	public void startBackend() {
		// Each test starts from a fresh backend, so seeded ads and the daily limit do not carry
		// over between tests.
		TestBackend.start();
	}

	@Test
	public void theListPagesRefreshesAndCallsOrMessagesABuyer() {
		for (int i = 0; i < 21; i++) {
			// 21 ads by 21 different numbers, i running 0 to 20; the last posted, i = 20, is the
			// newest.
			postWantAd("139000000" + (10 + i), "大众", new String[] { "m21" }, "10", "20", "黑");
		}
		PurchaseListActivity wanted = openWantAds();
		final ListView list = (ListView) wanted.findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> ads(list) == 20);
		WantedCarModel newest = (WantedCarModel) list.getAdapter().getItem(1);
		// The newest ad comes first, at adapter position 1 after the header.
		assertEquals("13900000030", newest.user.mobile);

		scrollToEnd(list);
		// The first page shows 20 of them; scrolling to the end loads the 21st.
		TestBackend.waitUntil(() -> ads(list) == 21);
		pullDown(list);
		// The refresh starts over from the first page.
		TestBackend.waitUntil(() -> ads(list) == 20);

		View row = Screens.row(list, 1);
		assertEquals("大众", ((TextView) row.findViewById(R.id.car_title)).getText().toString());
		row.findViewById(R.id.car_tel_layout).performClick();
		Intent dial = shadowOf(wanted).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000030", dial.getDataString());

		row.findViewById(R.id.car_msg_layout).performClick();
		Screens.idle();
		String buyer = newest.user.getId();
		// The chat opened is the one with the ad's poster, and its first message carries the ad's
		// id in its extra.
		assertEquals(buyer, RongIM.openedChats.get(RongIM.openedChats.size() - 1).getQueryParameter("targetId"));
		assertEquals(newest.id, ((RichContentMessage) conversationWith(buyer).messages.get(0).getContent()).getExtra());
	}

	@Test
	public void theTabsFilterTheListByBrandAreaAndPriceAndSortIt() {
		// Three ads in three brands; the unfiltered list shows them newest first, the reverse of
		// this posting order.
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
		// Only the picked brand's ad remains once the any-series row is clicked.
		TestBackend.waitUntil(() -> titles(list).equals("宝马"));
		tabs.findViewById(R.id.car_list_type_layout).performClick();
		Screens.tapText(popup().getContentView(), "不限品牌");
		// Choosing the unlimited brand entry brings back all three in newest-first order.
		TestBackend.waitUntil(() -> titles(list).equals("奥迪,宝马,大众"));

		tabs.findViewById(R.id.car_location_layout).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(wanted).getNextStartedActivityForResult();
		ProvinceMultiSelectActivity areas = Robolectric.buildActivity(ProvinceMultiSelectActivity.class,
				asked.intent).setup().get();
		Screens.pick((ListView) areas.findViewById(R.id.first_list_view), "上海");
		areas.findViewById(R.id.tab_bar_right).performClick();
		// The area picker's result intent is handed back as its reply; of the three ads only the
		// two that list m21 remain, and the tab shows 上海.
		shadowOf(wanted).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
		TestBackend.waitUntil(() -> titles(list).equals("奥迪,大众"));
		assertEquals("上海", ((TextView) tabs.findViewById(R.id.car_list_location)).getText().toString());

		tabs.findViewById(R.id.car_sort_layout).performClick();
		ListView sorts = (ListView) popup().getContentView();
		sorts.performItemClick(null, 1, 1);
		// Sort entry 1 puts the two remaining ads in the order opposite to the default.
		TestBackend.waitUntil(() -> titles(list).equals("大众,奥迪"));

		tabs.findViewById(R.id.car_list_price_layout).performClick();
		View prices = popup().getContentView();
		View range = ((ViewGroup) prices.findViewById(R.id.range_seekbar_container)).getChildAt(0);
		Screens.frame();
		// Eight steps from x 16 to the width less 16: the low thumb to "3", the high one from "不限" to "10".
		float step = (range.getWidth() - 32) / 8f;
		// With a bar 352 wide, step is (352 - 32) / 8 = 40: the first touch goes down and up at
		// 56, and the second grabs the high end at 336 and drags it back to 136.
		slide(range, 16 + step, 16 + step);
		slide(range, 16 + 8 * step, 16 + 3 * step);
		prices.findViewById(R.id.confirm_btn).performClick();
		// Of the two left, only the ad from 10 to 20 meets the 3 to 10 bound; the one from 20 to
		// 30 drops out.
		TestBackend.waitUntil(() -> titles(list).equals("大众"));
		assertEquals("3-10万", ((TextView) tabs.findViewById(R.id.car_list_price)).getText().toString());
	}

	@Test
	public void postingAWantAdWarnsTakesItsPickersAndOpensMyWantAdsOncePerDay() {
		PurchaseListActivity wanted = openWantAds();
		wanted.findViewById(R.id.purchase_post_button).performClick();
		PurchasePostActivity post = Screens.next(wanted, PurchasePostActivity.class);
		View form = post.findViewById(R.id.frame_content);
		form.findViewById(R.id.post_car_button).performClick();
		// Posting an empty form opens a warning dialog and shows the warn marks for brand, area
		// and price together.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		for (int warn : new int[] { R.id.car_brand_warn, R.id.area_warn, R.id.price_warn }) {
			assertEquals(View.VISIBLE, form.findViewById(warn).getVisibility());
		}
		warning.findViewById(R.id.dialog_positive).performClick();

		Screens.pickModel(post, form.findViewById(R.id.car_brand_name), "大众", "帕萨特", PASSAT);
		assertEquals("帕萨特 " + PASSAT, Screens.text(post, R.id.car_brand_name));

		// A fourth area is refused with the warning; 北京 is then taken out again.
		pickAreas(post, form, "上海", "北京", "江苏省", "浙江省", "北京");
		assertEquals("上海,江苏省", Screens.text(post, R.id.car_area_name));

		PurchasePriceActivity price = pickPrice(post, form, "10", "20");
		assertEquals("10.0万元~20.0万元", Screens.text(post, R.id.car_price));
		// Opening the price picker again shows the bounds already chosen, and confirming without
		// typing keeps them.
		price = pickPrice(post, form, null, null);
		assertEquals("10.0", Screens.text(price, R.id.price_edit_min));
		assertEquals("10.0万元~20.0万元", Screens.text(post, R.id.car_price));

		Screens.tapColour((ColorSelectView) form.findViewById(R.id.color_select_view), 3, 18);
		Screens.touch(form.findViewById(R.id.post_voice), MotionEvent.ACTION_DOWN);
		// The voice button is held down before the heard text is fed in, and the release on the
		// window ends it; the description then holds that text.
		assertTrue(SpeechRecognizer.hearText("急收一台"));
		Screens.touch(post.getWindow().getDecorView(), MotionEvent.ACTION_UP);
		assertEquals("急收一台", Screens.text(post, R.id.car_detail_description));

		form.findViewById(R.id.post_car_button).performClick();
		TestBackend.waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.isFinishing());
		MyPurchaseActivity mine = Screens.next(post, MyPurchaseActivity.class);
		final ListView myAds = (ListView) mine.findViewById(R.id.collected_car_list);
		TestBackend.waitUntil(() -> ads(myAds) == 1);
		WantedCarModel ad = (WantedCarModel) myAds.getAdapter().getItem(1);
		assertEquals("帕萨特 " + PASSAT, ad.title);
		assertEquals("黑", ad.metaData.get("车辆颜色").label);
		assertEquals("急收一台", ad.content);
		// The stored area has no "省", unlike the form, and the lower price bound is stored as
		// "10.0".
		assertEquals("江苏", ad.wantedArea[1].name);
		assertEquals("10.0", ad.wantedPriceFrom);

		// A second post the same day, started from the still-open list, is refused with a toast
		// and the form stays open.
		wanted.findViewById(R.id.purchase_post_button).performClick();
		post = Screens.next(wanted, PurchasePostActivity.class);
		form = post.findViewById(R.id.frame_content);
		Screens.pickModel(post, form.findViewById(R.id.car_brand_name), "大众", "速腾", "2015款 1.6L 自动舒适型");
		pickAreas(post, form, "上海");
		pickPrice(post, form, "5", "8");
		form.findViewById(R.id.post_car_button).performClick();
		TestBackend.waitUntil(() -> "每天只可以发布1条求购信息".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(post.isFinishing());
	}

	@Test
	public void myWantAdsListDeleteWithConfirmShowARefusalAndPostObeysTheDailyLimit() {
		// Posted under the same number openWantAds logs in with, so it is this user's own ad.
		postWantAd("13800000001", "大众", new String[] { "m21" }, "10", "20", "黑");
		PurchaseListActivity wanted = openWantAds();
		wanted.findViewById(R.id.tab_bar_right).performClick();
		MyPurchaseActivity mine = Screens.next(wanted, MyPurchaseActivity.class);
		wanted.findViewById(R.id.tab_bar_right).performClick();
		// A second copy of my ads is opened so it still shows the ad after the first copy deletes
		// it.
		MyPurchaseActivity stale = Screens.next(wanted, MyPurchaseActivity.class);
		final ListView myAds = (ListView) mine.findViewById(R.id.collected_car_list);
		final ListView staleAds = (ListView) stale.findViewById(R.id.collected_car_list);
		TestBackend.waitUntil(() -> ads(myAds) == 1 && ads(staleAds) == 1);
		View row = Screens.row(myAds, 1);
		assertEquals("10-20万", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals("上海", ((TextView) row.findViewById(R.id.area_title)).getText().toString());

		// Clearing first makes the null check below see only what the tap started; with an ad
		// already posted today, nothing is started.
		shadowOf(mine).clearNextStartedActivities();
		mine.findViewById(R.id.tab_bar_right).performClick();
		Screens.idle();
		assertEquals("每天只限发布1条求购信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mine).getNextStartedActivity());

		row.findViewById(R.id.purchase_del).performClick();
		// The negative button leaves the ad in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		Screens.idle();
		assertEquals(1, ads(myAds));
		row.findViewById(R.id.purchase_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		TestBackend.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ads(myAds));

		Screens.row(staleAds, 1).findViewById(R.id.purchase_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// Deleting from the second copy then fails with the server's message, and its row stays.
		TestBackend.waitUntil(() -> "删除失败 信息已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ads(staleAds));
	}

	@Test
	public void relatedCarsMatchTheWantAdFollowItsAreaAndSortTabsAndOpenTheirDetail() {
		// The series postCar files under the other brand cannot match the ad's brand, and two of
		// the remaining three cars are expected in the related list; passat keeps the first car's
		// id for the detail check.
		String passat = postCar("13900000021", "帕萨特", "m21", "20");
		postCar("13900000022", "速腾", "m101", "15");
		postCar("13900000023", "卡罗拉", "m21", "15");
		postCar("13900000024", "帕萨特", "m201", "18");
		postWantAd("13800000001", "大众", new String[] { "m21", "m100" }, "10", "30", "不限");
		PurchaseListActivity wanted = openWantAds();
		wanted.findViewById(R.id.tab_bar_right).performClick();
		MyPurchaseActivity mine = Screens.next(wanted, MyPurchaseActivity.class);
		final ListView myAds = (ListView) mine.findViewById(R.id.collected_car_list);
		TestBackend.waitUntil(() -> ads(myAds) == 1);
		Screens.row(myAds, 1).findViewById(R.id.view_detail).performClick();
		PurchaseDetailActivity related = Screens.next(mine, PurchaseDetailActivity.class);
		final ListView cars = (ListView) related.findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> titles(cars).equals("速腾,帕萨特"));
		View tabs = related.findViewById(R.id.tab_bar);
		// The brand tab is hidden on the related list, where the brand comes from the ad.
		assertEquals(View.GONE, tabs.findViewById(R.id.car_list_type_layout).getVisibility());

		tabs.findViewById(R.id.car_sort_layout).performClick();
		((ListView) popup().getContentView()).performItemClick(null, 2, 2);
		// Sort entry 2 puts the two cars in the opposite order.
		TestBackend.waitUntil(() -> titles(cars).equals("帕萨特,速腾"));

		tabs.findViewById(R.id.car_location_layout).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(related).getNextStartedActivityForResult();
		ProvinceMultiSelectActivity areas = Robolectric.buildActivity(ProvinceMultiSelectActivity.class,
				asked.intent).setup().get();
		Screens.pick((ListView) areas.findViewById(R.id.first_list_view), "江苏省");
		areas.findViewById(R.id.tab_bar_right).performClick();
		shadowOf(related).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
		TestBackend.waitUntil(() -> titles(cars).equals("帕萨特"));
		assertEquals("上海", ((TextView) tabs.findViewById(R.id.car_list_location)).getText().toString());

		cars.performItemClick(null, 1, 1);
		Intent detail = shadowOf(related).getNextStartedActivity();
		// The car detail is started with "Wanted" as its origin and the car's model as a
		// Serializable extra.
		assertEquals("Wanted", detail.getStringExtra("fromRegion"));
		assertEquals(passat, ((SecondCarModel) detail.getSerializableExtra("car_detail_infor")).id);
	}

	@Test
	public void theLinkedWantAdShowsWithCallAndMessageAndGoesBackToMain() throws Exception {
		// Posted with no colour at all, as another client may post it.
		String id = postWantAd("13900000031", "宝马", new String[] { "m21", "m100" }, "30", "50", null);
		Screens.openMain("13800000001");
		TestBackend.waitUntil(() -> RongIMClient.getInstance() != null);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cartier://com.jalsaria.cartier/PurchaseRecommendActivity?id=" + id));
		// The link is resolved through the package manager, so the activity built is whichever one
		// the manifest routes it to; the cast fails if that is not PurchaseRecommendActivity.
		String opened = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
		final PurchaseRecommendActivity ad = (PurchaseRecommendActivity) Robolectric.buildActivity(
				Class.forName(opened).asSubclass(Activity.class), link).setup().get();
		TestBackend.waitUntil(() -> "宝马".equals(Screens.text(ad, R.id.car_title)));
		// The price shows the two bounds joined by "~" with no unit.
		assertEquals("30~50", Screens.text(ad, R.id.car_price));

		ad.findViewById(R.id.car_tel_layout).performClick();
		assertEquals("tel:13900000031", shadowOf(ad).getNextStartedActivity().getDataString());
		ad.findViewById(R.id.car_msg_layout).performClick();
		Screens.idle();
		Uri chat = RongIM.openedChats.get(RongIM.openedChats.size() - 1);
		assertEquals(id, ((RichContentMessage) conversationWith(chat.getQueryParameter("targetId")).messages.get(0)
				.getContent()).getExtra());

		ad.onBackPressed();
		assertTrue(ad.isFinishing());
		// Going back finishes the ad screen and starts the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the area picker from the form, taps the areas given and confirms what it kept. */
	private static void pickAreas(PurchasePostActivity post, View form, String... names) {
		form.findViewById(R.id.car_area_name).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(post).getNextStartedActivityForResult();
		ProvinceMultiSelectActivity areas = Robolectric.buildActivity(ProvinceMultiSelectActivity.class,
				asked.intent).setup().get();
		for (String name : names) {
			Screens.pick((ListView) areas.findViewById(R.id.first_list_view), name);
		}
		// The warning is checked only when more than three names are passed; the latest dialog is
		// then expected to hold the three-area message.
		if (names.length > 3) {
			assertEquals("只能为您选择3个收车区域哟！", ((TextView) ShadowDialog.getLatestDialog()
					.findViewById(R.id.dialog_message)).getText().toString());
		}
		areas.findViewById(R.id.tab_bar_right).performClick();
		// The picker's result intent is passed back as the reply to the request the form started.
		shadowOf(post).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
		Screens.idle();
	}

	/** Opens the price picker from the form, types the bounds given (null: none) and confirms. */
	private static PurchasePriceActivity pickPrice(PurchasePostActivity post, View form, String min, String max) {
		form.findViewById(R.id.car_price).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(post).getNextStartedActivityForResult();
		PurchasePriceActivity price = Robolectric.buildActivity(PurchasePriceActivity.class, asked.intent).setup().get();
		// With null bounds the picker is confirmed as it opened, keeping any bounds it was given.
		if (min != null) {
			((EditText) price.findViewById(R.id.price_edit_min)).setText(min);
			((EditText) price.findViewById(R.id.price_edit_max)).setText(max);
		}
		price.findViewById(R.id.confirm_btn).performClick();
		// The loop is idled after confirming so that the picker's result intent is set before it
		// is handed back.
		Screens.idle();
		shadowOf(post).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(price).getResultIntent());
		Screens.idle();
		return price;
	}

	/** The home page's want-ads entry, from the app's start. */
	private static PurchaseListActivity openWantAds() {
		MainActivity main = Screens.openMain("13800000001");
		// The home screen is ready once the chat client exists and the "求购信息" entry is in its view
		// tree.
		TestBackend.waitUntil(() -> RongIMClient.getInstance() != null
				&& Screens.find(main.getWindow().getDecorView(), "求购信息") != null);
		Screens.tapText(main.getWindow().getDecorView(), "求购信息");
		return Screens.next(main, PurchaseListActivity.class);
	}

	private static PopupWindow popup() {
		// The latest popup window in the whole app, whichever screen opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A finger put down at one x of a range bar, moved to another and lifted there. */
	private static void slide(View range, float down, float up) {
		// All three events share one down and event time, with y fixed at 10.
		long now = SystemClock.uptimeMillis();
		range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, down, 10, 0));
		range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, up, 10, 0));
		range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, up, 10, 0));
		Screens.idle();
	}

	/** The ads the list shows, in order (its rows less the header and footer). */
	private static List<SecondCarModel> shown(ListView list) {
		List<SecondCarModel> ads = new ArrayList<SecondCarModel>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only SecondCarModel items count, which leaves out the list's header and footer rows.
			if (list.getAdapter().getItem(i) instanceof SecondCarModel) {
				ads.add((SecondCarModel) list.getAdapter().getItem(i));
			}
		}
		return ads;
	}

	private static int ads(ListView list) {
		return shown(list).size();
	}

	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (SecondCarModel ad : shown(list)) {
			// Comma-joined titles with no leading comma; an empty list gives "".
			titles.append(titles.length() == 0 ? "" : ",").append(ad.title);
		}
		return titles.toString();
	}

	private static void scrollToEnd(ListView list) {
		// The last adapter position is the footer, so selecting the one before it brings the last
		// ad into view; the list must be the scroll listener it is cast to, and the idle state
		// reported to it is what the test relies on to load more.
		list.setSelection(list.getAdapter().getCount() - 2);
		Screens.frame();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Screens.idle();
	}

	private static void pullDown(ListView list) {
		list.setSelection(0);
		Screens.frame();
		// After showing the top of the list, a finger goes down at y 10, is dragged to 400 and
		// lifted there, all at x 50.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			long now = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0));
		}
		Screens.idle();
	}

	/** The logged-in user's chat with this user. */
	private static Conversation conversationWith(String userId) {
		for (Conversation c : RongIMClient.getInstance().getConversationList()) {
			if (userId.equals(c.getTargetId())) {
				return c;
			}
		}
		// Fails the test when the logged-in user has no chat with that user.
		throw new AssertionError("no chat with " + userId);
	}

	/** Logs the seller's phone in and posts a 大众 of this series for sale with the app's manager. */
	private static String postCar(String phone, String series, String city, String price) {
		TestBackend.login(phone);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the one series checked here is filed under the other brand; every other series gets
		// the same brand as the want ads.
		params.put("车品牌", "卡罗拉".equals(series) ? "丰田" : "大众");
		params.put("车系列", series);
		params.put("title", series);
		params.put("价格", price);
		params.put("行驶里程", "2");
		params.put("年份", "2014年05月");
		params.put("地区", city);
		HashMap<String, Object> ad = new HashMap<String, Object>();
		ad.put("params", params);
		ad.put("categoryEnglishName", "ershouqiche");
		return post(false, ad);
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
		// With a null colour the key is left out entirely, not sent empty.
		if (colour != null) {
			params.put("车辆颜色", colour);
		}
		params.put("contact", phone);
		params.put("地区", "m21");
		params.put("wanted", 1);
		HashMap<String, Object> ad = new HashMap<String, Object>();
		// uuid is the poster's id, from the profile the login returned.
		ad.put("uuid", buyer.getId());
		ad.put("cityEnglishName", "shanghai");
		ad.put("categoryEnglishName", "ershouqiche");
		ad.put("params", params);
		return post(true, ad);
	}

	private static String post(boolean wanted, HashMap<String, Object> ad) {
		// A one-element array lets the anonymous handler hand the id back; null means no reply
		// yet.
		final String[] id = new String[1];
		CartierConnectionManager.HttpResponseHandler reply = new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				id[0] = obj.optJSONObject("result").optString("id");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				// A failure is stored with a "failed: " prefix and the reply's JSON, so the assert
				// below shows it as its message.
				id[0] = "failed: " + json;
			}
		};
		if (wanted) {
			PurchaseConnectionManager.post(ad, reply);
		} else {
			PostCarConnectionManager.post(ad, reply);
		}
		TestBackend.waitUntil(() -> id[0] != null);
		assertTrue(id[0], !id[0].startsWith("failed"));
		return id[0];
	}
}
