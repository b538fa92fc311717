/*
 * Plays both parties of deals through the order list screen, its tabs and its pager against the
 * test backend. Each test first calls deal, which restarts the backend and seeds orders for one
 * seller and one buyer; orders then logs in as one party before opening the list, so that list
 * acts for that party. The helpers all work on the first order of a page, which is child and
 * adapter position 1 of that page's list. After each confirmed dialog the tests wait for the
 * screen to switch tab or page, then check the other party's list and the stored Notification and
 * Ad records.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.order;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.widget.PagerSlidingTabStrip;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.UserTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

	/**
	 * Set by deal and read by the tests, so every test must call deal before opening a list.
	 */
	private Profile seller, buyer;

	@Test
	public void theSellerAsksToFinishAndTheBuyerConfirmsEachSeeingTheOthersChange() {
		deal(1);
		OrderListActivity sold = orders(seller, OrderListActivity.SELLER);
		assertTrue(text(sold, 0, R.id.order_state).startsWith("剩余6天23小时"));
		// notifications gives 0 both when no Notification record matches and when the matching one
		// counts 0, so this only says the seller has no count of that state yet.
		assertEquals(0, notifications(seller.id, 2000));
		tap(sold, 0, R.id.finish_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// After the confirm the list should move itself to the tab at index 2 and show the order
		// there as "待确认"; both come after the backend replies, hence the wait.
		TestBackend.waitUntil(() -> tabs(sold).getTipRadioButton(2).isChecked() && "待确认".equals(state(sold, 0)));

		OrderListActivity bought = orders(buyer, OrderListActivity.BUYER);
		assertNotNull(tabs(bought).getTabRedPointUid(2));
		tabs(bought).getTipRadioButton(2).performClick();
		TestBackend.waitUntil(() -> "确认完成交易".equals(text(bought, 0, R.id.finish_btn)));
		assertEquals(0, notifications(buyer.id, 2001));
		tap(bought, 0, R.id.finish_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		TestBackend.waitUntil(() -> page(bought) == 1 && "已完成".equals(state(bought, 1)));
		assertEquals(1, notifications(seller.id, 2005));
		assertEquals(1004, stored("Ad").get(0).getInt("state"));
	}

	@Test
	public void theBuyerAsksToCancelAndTheSellerRefusesOneAndAgreesToAnother() {
		deal(2);
		OrderListActivity bought = orders(buyer, OrderListActivity.BUYER);
		// Cancels go through the customer-service form; after the first one the buyer's list is
		// expected on tab 4, and the test goes back to tab 1 to cancel the other remaining order.
		cancel(bought, "卖家联系不上");
		TestBackend.waitUntil(() -> tabs(bought).getTipRadioButton(4).isChecked() && "申请取消".equals(state(bought, 0)));
		tabs(bought).getTipRadioButton(1).performClick();
		TestBackend.waitUntil(() -> count(bought, 0) == 1);
		cancel(bought, "不想要了");

		OrderListActivity sold = orders(seller, OrderListActivity.SELLER);
		assertNotNull(tabs(sold).getTabRedPointUid(4));
		tabs(sold).getTipRadioButton(4).performClick();
		TestBackend.waitUntil(() -> count(sold, 0) == 2 && "无情拒绝".equals(text(sold, 0, R.id.kefu_btn)));
		tap(sold, 0, R.id.kefu_btn);
		// The refusal is given through the dialog's negative button; the refused order is then
		// expected back on tab 1, leaving one request under tab 4 for the agree path.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		TestBackend.waitUntil(() -> tabs(sold).getTipRadioButton(1).isChecked() && count(sold, 0) == 1);
		tabs(sold).getTipRadioButton(4).performClick();
		TestBackend.waitUntil(() -> count(sold, 0) == 1 && "同意申请".equals(text(sold, 0, R.id.finish_btn)));
		tap(sold, 0, R.id.finish_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		TestBackend.waitUntil(() -> page(sold) == 2 && "已取消".equals(state(sold, 2)));
		// Of the two cars created with state 1001, exactly one is expected back at 1001 after one
		// cancel was agreed and the other refused.
		int free = 0;
		for (AVObject car : stored("Ad")) {
			free += car.getInt("state") == 1001 ? 1 : 0;
		}
		assertEquals(1, free);

		final OrderListActivity again = orders(buyer, OrderListActivity.BUYER);
		TestBackend.waitUntil(() -> count(again, 0) == 1 && rows(again, 0).getChildAt(1).findViewById(R.id.already_canceled_text).isShown());
		assertEquals(View.GONE, rows(again, 0).getChildAt(1).findViewById(R.id.finish_btn).getVisibility());
		assertNotNull(((PagerSlidingTabStrip) again.findViewById(R.id.tabs)).getTabRedPointUid(2));
	}

	@Test
	public void afterANextPageTheSellerAsksToFinishOneDealAndSeesItAloneUnderToConfirm() {
		deal(21);
		OrderListActivity sold = orders(seller, OrderListActivity.SELLER);
		// The list is scrolled to its end and the test waits until all 21 orders are shown before
		// acting on one.
		Screens.scrollToEnd((PullToRefreshListView) rows(sold, 0));
		TestBackend.waitUntil(() -> count(sold, 0) == 21);
		Screens.row(rows(sold, 0), 1).findViewById(R.id.finish_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		TestBackend.waitUntil(() -> tabs(sold).getTipRadioButton(2).isChecked() && count(sold, 0) == 1);
		assertEquals("待确认", state(sold, 0));
	}

	/** The buyer asks to cancel the first order of the dealing page, through the customer-service form. */
	private void cancel(OrderListActivity bought, String reason) {
		tap(bought, 0, R.id.finish_btn);
		KeFuApplyActivity form = Screens.nextForResult(bought, KeFuApplyActivity.class);
		((EditText) form.findViewById(R.id.detail_desc)).setText(reason);
		form.findViewById(R.id.finish_btn).performClick();
		// The form must have finished, so that its result is set, before returnTo hands that
		// result back to the list.
		TestBackend.waitUntil(() -> form.isFinishing());
		Screens.returnTo(bought, form);
	}

	/** The buyer's deposits paid on that many new cars of the seller. */
	private void deal(int cars) {
		TestBackend.start();
		seller = TestBackend.login("13900000041");
		buyer = TestBackend.login("13900000042");
		for (int i = 0; i < cars; i++) {
			order(buyer.id, car(seller.id, "上海", "奥迪A4L " + i, "18.5", 1001));
		}
	}

	private static OrderListActivity orders(Profile who, int userType) {
		// Logging in first makes the list act for this party; the wait ends once page 0's fragment
		// has a view, because count returns -1 until then and any row count is 0 or more.
		TestBackend.login(who.mobile);
		Intent intent = new Intent().putExtra(OrderListActivity.USER_TYPE, userType).putExtra("car_type", 3);
		final OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		TestBackend.waitUntil(() -> count(orders, 0) >= 0);
		return orders;
	}

	private static int notifications(String userId, int state) {
		for (AVObject notification : stored("Notification")) {
			if (userId.equals(notification.getString("userId")) && notification.getInt("state") == state) {
				return notification.getInt("notificationNumber");
			}
		}
		return 0;
	}

	private static int page(OrderListActivity orders) {
		return ((ViewPager) orders.findViewById(R.id.pager)).getCurrentItem();
	}

	private static UserTabWidget tabs(OrderListActivity orders) {
		return (UserTabWidget) orders.findViewById(R.id.user_store_tab);
	}

	private static ListView rows(OrderListActivity orders, int page) {
		View list = orders.fragments.get(page).getView();
		return list == null ? null : (ListView) list.findViewById(R.id.personal_car_list);
	}

	/** The orders a page shows, or -1 before it shows. */
	private static int count(OrderListActivity orders, int page) {
		ListView list = rows(orders, page);
		return list == null ? -1 : Screens.rows(list);
	}

	private static String state(OrderListActivity orders, int page) {
		// Adapter position 1 is the first order; with no orders the result is null, which never
		// equals the strings the waits compare it with.
		return count(orders, page) < 1 ? null : ((OrderModel) rows(orders, page).getItemAtPosition(1)).getOrderDesc();
	}

	private static String text(OrderListActivity orders, int page, int id) {
		// Child 1 is the first laid-out order row; text and tap assume the page has a view and at
		// least one order row, and throw otherwise.
		return ((TextView) rows(orders, page).getChildAt(1).findViewById(id)).getText().toString();
	}

	private static void tap(OrderListActivity orders, int page, int id) {
		rows(orders, page).getChildAt(1).findViewById(id).performClick();
	}
}
