/*
 * Tests the deposit payment screen that a published car's detail opens for an approved dealer.
 * Without a shadow, both the WeChat and Alipay attempts end in the failure toast and no order is
 * stored. With PaidPay shadowing BasePay, the pay callback reports success at once. The order, its
 * balance record and the car's new state are then stored, and the buyer's order list opens. A
 * third test uses a deposit with a decimal part to check the amount sent in fen.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.Screens.next;
import static com.jalsaria.cartier.Screens.text;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioButton;

import backend.BackendServer;

import com.avos.avoscloud.AVObject;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.paysdk.BasePay;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GuaranteePayActivityTest {

	private Profile seller;

	@Test
	public void aDepositLeftUnpaidByWeChatOrAlipayMakesNoOrder() {
		final GuaranteePayActivity pay = payScreen();
		// The order date is today's in yyyy-MM-dd form, and the price is the 2000 deposit that
		// car() puts in the meta.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(pay, R.id.order_time));
		assertEquals("2000元", text(pay, R.id.bottom_price));

		pay.findViewById(R.id.payer_button).performClick();
		// The test waits for the button to be enabled again before switching methods; resetting
		// the toasts makes the next wait see a new failure toast rather than the old one.
		TestBackend.waitUntil(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()) && pay.findViewById(R.id.payer_button).isEnabled());
		ShadowToast.reset();
		((RadioButton) pay.findViewById(R.id.pay_by_alipay)).setChecked(true);
		pay.findViewById(R.id.payer_button).performClick();
		TestBackend.waitUntil(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, stored("OrderInfo").size());
	}

	@Test
	@Config(shadows = PaidPay.class)
	public void aPaidDepositMakesTheOrderWithItsBalanceRecordAndOpensTheBuyersOrders() {
		final GuaranteePayActivity pay = payScreen();
		pay.findViewById(R.id.payer_button).performClick();
		TestBackend.waitUntil(() -> pay.isFinishing());
		OrderListActivity orders = next(pay, OrderListActivity.class);
		assertEquals(OrderListActivity.BUYER, orders.getIntent().getIntExtra(OrderListActivity.USER_TYPE, -1));
		AVObject order = stored("OrderInfo").get(0);
		// A paid order is stored in state 2000, credits the seller 2000 and moves the car's ad to
		// 1003.
		assertEquals(2000, order.getInt("state"));
		assertEquals(seller.id, order.getString("sellerId"));
		AVObject balance = stored("Balance").get(0);
		assertEquals(seller.id, balance.getString("userId"));
		assertEquals(2000.0, balance.getDouble("money"), 0);
		assertEquals(1003, stored("Ad").get(0).getInt("state"));
	}

	@Test
	@Config(shadows = PaidPay.class)
	public void aDepositWithJiaoIsChargedInFen() throws Exception {
		BackendServer server = TestBackend.start();
		seller = TestBackend.login("13900000021");
		// The dealer logged in last is the one approved and acting as buyer.
		server.approveIntranet(TestBackend.login("13900000022").id);
		InnernetCarModel car = car(seller.id, "上海", "奥迪A4L 2015款", "18.5", 1001);
		// A 500.5 deposit must go out as 500.5 × 100 = 50050 fen in total_fee.
		car.getMeta().put("定金", "500.5");
		final GuaranteePayActivity pay = Robolectric.buildActivity(GuaranteePayActivity.class,
				new Intent().putExtra("intent_key", car)).setup().get();
		// The static is cleared first so a value captured by an earlier test cannot satisfy the
		// check.
		PaidPay.parameter = null;
		pay.findViewById(R.id.payer_button).performClick();
		TestBackend.waitUntil(() -> pay.findViewById(R.id.payer_button).isEnabled());
		assertEquals(50050, new JSONObject(PaidPay.parameter).getInt("total_fee"));
		TestBackend.waitUntil(() -> pay.isFinishing());
		assertEquals(500.5, stored("Balance").get(0).getDouble("money"), 0);
	}

	/** The pay service answering paid, which the stand-in never does. */
	@Implements(BasePay.class)
	public static class PaidPay {
		/**
		 * The last parameter string passed to pay, kept static because the test cannot reach the
		 * shadow instance.
		 */
		static String parameter;

		@RealObject
		private BasePay pay;

		/**
		 * Records the parameter, reads the real object's private callBack and type by reflection,
		 * and reports success for the order id synchronously.
		 */
		@Implementation
		protected void pay(String orderId, String parameter) {
			PaidPay.parameter = parameter;
			BasePay.PayCallBack callBack = ReflectionHelpers.getField(pay, "callBack");
			callBack.onPaySuccess(ReflectionHelpers.<String>getField(pay, "type"), orderId);
		}
	}

	/** A dealer's car opened by an approved dealer, whose pay button leads here. */
	private GuaranteePayActivity payScreen() {
		BackendServer server = TestBackend.start();
		seller = TestBackend.login("13900000021");
		// The second login is both approved and left as the current session, so the car detail
		// opens for an approved buyer.
		server.approveIntranet(TestBackend.login("13900000022").id);
		InnernetCarModel car = car(seller.id, "上海", "奥迪A4L 2015款", "18.5", 1001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerCarDetailActivity.class).putExtra("intent_key", car);
		InnerCarDetailActivity detail = Robolectric.buildActivity(InnerCarDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.payer_button).performClick();
		return next(detail, GuaranteePayActivity.class);
	}
}
