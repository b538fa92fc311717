/*
 * Follows one order through its detail screen from both sides against the test backend. The buyer
 * taps the first order row of the buyer order list, and the detail activity is built from the
 * exact intent the list started, so it gets whatever extras the list put there. The seller then
 * opens the same screen from an intent carrying only the stored order id, sees the buyer-side
 * labels, and asks to complete the deal through a confirm dialog, after which the stored order
 * record is read back.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.order;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static com.jalsaria.cartier.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	@Test
	public void theBuyerSeesTheOrderCarAndSellerAndTheSellerFinishesFromAChatLink() {
		TestBackend.start();
		final Profile seller = TestBackend.login("13900000051");
		Profile buyer = TestBackend.login("13900000052");
		// One car of the seller, created with state 1001, and one order by the buyer on it; later
		// checks read this single OrderInfo record with get(0).
		order(buyer.id, car(seller.id, "上海", "奥迪A4L 2015款", "18.5", 1001));

		Intent mine = new Intent().putExtra(OrderListActivity.USER_TYPE, OrderListActivity.BUYER).putExtra("car_type", 3);
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, mine).setup().get();
		// Child 0 of the list is not an order row here, so more than one child means the first
		// order, child 1, has been laid out and can be clicked.
		final ListView rows = (ListView) orders.fragments.get(0).getView().findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> rows.getChildCount() > 1);
		rows.getChildAt(1).findViewById(R.id.order_detail_layout).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(orders).getNextStartedActivityForResult();
		assertEquals(222, opened.requestCode);
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, opened.intent).setup().get();
		TestBackend.waitUntil(() -> seller.mobile.equals(text(detail, R.id.user_tel)));
		assertEquals("卖家详情", text(detail, R.id.user_detail_title));
		assertEquals("待完成", text(detail, R.id.order_state));
		assertEquals("奥迪A4L 2015款", text(detail, R.id.car_title));
		assertTrue(detail.findViewById(R.id.button_apply_cancel).isShown());
		detail.findViewById(R.id.button_apply_cancel).performClick();
		Intent cancel = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The default passed is true, so this holds only when the cancel button put an isKefuApply
		// extra set to false on the form's intent; a missing extra fails.
		assertFalse(cancel.getBooleanExtra("isKefuApply", true));

		// Logging in again with the seller's number makes the screen built next act for the seller
		// rather than the buyer, who logged in last.
		TestBackend.login(seller.mobile);
		Intent link = new Intent().putExtra(OrderDetailActivity.OEDER_ID, stored("OrderInfo").get(0).getObjectId());
		final OrderDetailActivity sold = Robolectric.buildActivity(OrderDetailActivity.class, link).setup().get();
		TestBackend.waitUntil(() -> "买家详情".equals(text(sold, R.id.user_detail_title)) && "申请完成交易".equals(text(sold, R.id.button_confirm)));
		assertFalse(sold.findViewById(R.id.button_ask_help).isShown());
		sold.findViewById(R.id.button_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// The screen finishing is the signal that the request is done; only then are the toast and
		// the record's new state of 2001 read.
		TestBackend.waitUntil(() -> sold.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2001, stored("OrderInfo").get(0).getInt("state"));
	}
}
