/*
 * Follows a buyer's request to customer service on an order that already carries a cancel request.
 * The test seeds the cancel reason into the order's error message, opens the buyer's order list,
 * and follows the row's button to the form for a result. The form must reject an empty
 * description, then store state 2003 with the chosen reason while keeping the cancel fields. The
 * seller's form offers a different first reason, and the seller's list shows the request as coming
 * from the buyer.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.order;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.avos.avoscloud.AVObject;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.OrderErrorMsgModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.widget.UserTabWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeFuApplyActivityTest {

	@Test
	public void theBuyerAsksCustomerServiceWithAReasonAndTheRefusedCancelRequestIsKept() {
		TestBackend.start();
		Profile seller = TestBackend.login("13900000061");
		Profile buyer = TestBackend.login("13900000062");
		order(buyer.id, car(seller.id, "上海", "奥迪A4L 2015款", "18.5", 1001));
		// The order's error message gets askCancel and a cancel reason, and is saved before any
		// form opens. These fields must survive the customer-service write.
		OrderModel refused = AVOSUtils.converOrderModel(stored("OrderInfo").get(0));
		OrderErrorMsgModel asked = new OrderErrorMsgModel();
		asked.setAskCancel(true);
		asked.setCancelReason("不想要了");
		refused.setErrorOrderMsg(asked);
		AVOSUtils.changeOrderState(refused, null);

		// Opens the buyer's order list with "car_type" 3.
		Intent mine = new Intent().putExtra(OrderListActivity.USER_TYPE, OrderListActivity.BUYER).putExtra("car_type", 3);
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, mine).setup().get();
		final ListView rows = (ListView) orders.fragments.get(0).getView().findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> rows.getChildCount() > 1);
		rows.getChildAt(1).findViewById(R.id.kefu_btn).performClick();
		// The row's button starts the form for a result, so the list can read the order state that
		// comes back.
		final KeFuApplyActivity form = Screens.nextForResult(orders, KeFuApplyActivity.class);
		Spinner reasons = (Spinner) form.findViewById(R.id.reason_spinner);
		assertEquals("卖家不接电话", reasons.getItemAtPosition(0));
		form.findViewById(R.id.finish_btn).performClick();
		// With no description the form shows a toast and stays open.
		assertEquals("原因描述不能为空！", ShadowToast.getTextOfLatestToast());

		reasons.setSelection(1);
		// Idling lets the spinner's selection reach the form before posting.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) form.findViewById(R.id.detail_desc)).setText("车况与描述不符，卖家不认");
		form.findViewById(R.id.finish_btn).performClick();
		TestBackend.waitUntil(() -> form.isFinishing());
		// The form finishes with orderState 2003 in its result.
		assertEquals(2003, shadowOf(form).getResultIntent().getIntExtra("orderState", 0));
		// Returning the result makes the list show the applicant line.
		Screens.returnTo(orders, form);
		TestBackend.waitUntil(() -> Screens.find(rows, "申请人：  我（买家）") != null);
		AVObject order = stored("OrderInfo").get(0);
		assertEquals(2003, order.getInt("state"));
		JSONObject record = order.getJSONObject("errorMsg");
		assertEquals("buyer", record.optString("applicant"));
		// The stored reason is the spinner entry, which differs from the typed description.
		assertEquals("车况与描述不符", record.optString("reason"));
		assertEquals("不想要了", record.optString("cancelReason"));
		assertTrue(record.optBoolean("askCancel"));

		// The seller's form is opened by order id alone, and SELLER changes the list of reasons.
		Intent sellers = new Intent().putExtra("orderModelId", order.getObjectId()).putExtra("userType", OrderListActivity.SELLER);
		KeFuApplyActivity sellerForm = Robolectric.buildActivity(KeFuApplyActivity.class, sellers).setup().get();
		assertEquals("买家联系不上", ((Spinner) sellerForm.findViewById(R.id.reason_spinner)).getItemAtPosition(0));

		TestBackend.login(seller.mobile);
		// Reuses the buyer's intent, with USER_TYPE replaced by SELLER and "car_type" 3 kept.
		OrderListActivity sold = Robolectric.buildActivity(OrderListActivity.class, mine.putExtra(OrderListActivity.USER_TYPE, OrderListActivity.SELLER)).setup().get();
		((UserTabWidget) sold.findViewById(R.id.user_store_tab)).getTipRadioButton(3).performClick();
		TestBackend.waitUntil(() -> Screens.find(sold.fragments.get(0).getView(), "申请人：  买家") != null);
	}
}
