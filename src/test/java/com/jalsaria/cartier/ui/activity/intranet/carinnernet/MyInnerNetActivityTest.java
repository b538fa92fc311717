/*
 * Checks the personal hub screen: balance, card count and notification dots after a backend load,
 * and the intent each entry starts. The second test shows that with no logged-in dealer the hub
 * starts the login screen and finishes.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.card;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.order;
import static com.jalsaria.cartier.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyBankCardActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyInnernetMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyInnerNetActivityTest {

	@Test
	public void theHubShowsBalanceCardsAndDotsAndOpensEachEntry() {
		TestBackend.start();
		Profile buyer = TestBackend.login("13900000031");
		final Profile me = TestBackend.login("13900000032");
		// This sets a balance of 3500.0, which the hub shows as that number plus a unit suffix.
		AVOSUtils.saveInnerUser(me.id, 3500.0, me.mobile, null);
		// Being the seller on an order makes the seller dot show, while the buyer dot stays gone.
		order(buyer.id, car(me.id, "上海", "奥迪A4L 2015款", "18.5", 1001));
		// One saved card is shown as a count of 1.
		card("招商银行", "6225880212345678");

		final MyInnerNetActivity my = Robolectric.buildActivity(MyInnerNetActivity.class).setup().get();
		// All three values come from the backend, so the test waits for them together.
		TestBackend.waitUntil(() -> "3500.0元".equals(text(my, R.id.user_left_money)) && "1张".equals(text(my, R.id.user_card))
				&& my.findViewById(R.id.seller_notification).isShown());
		assertEquals(me.name, text(my, R.id.user_name));
		assertEquals(View.VISIBLE, my.findViewById(R.id.ad_notification).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.buyer_notification).getVisibility());

		// Favourites open with type 1 and posts with type 2, matching the list modes.
		assertEquals(1, opens(my, R.id.fav_car_layout, InnerNetListActivity.class).getIntExtra("car_type", 0));
		assertEquals(2, opens(my, R.id.posted_car_layout, InnerNetListActivity.class).getIntExtra("car_type", 0));
		assertEquals(OrderListActivity.SELLER, opens(my, R.id.seller_layout, OrderListActivity.class).getIntExtra(OrderListActivity.USER_TYPE, -1));
		assertEquals(OrderListActivity.BUYER, opens(my, R.id.buyer_layout, OrderListActivity.class).getIntExtra(OrderListActivity.USER_TYPE, -1));
		assertEquals("车商内网用户反馈", opens(my, R.id.feedback_layout, WebActivity.class).getStringExtra("title"));
		opens(my, R.id.invite_friend_layout, InviteFriendsActivity.class);
		// The balance is passed to the money screen as a double under "intent_key".
		assertEquals(3500.0, opens(my, R.id.left_money_layout, MyInnernetMoneyActivity.class).getDoubleExtra("intent_key", 0), 0);
		assertEquals(me.id, opens(my, R.id.bank_card_layout, MyBankCardActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void withNoStoredDealerTheHubSendsToLogin() {
		TestBackend.start();
		MyInnerNetActivity my = Robolectric.buildActivity(MyInnerNetActivity.class).setup().get();
		Screens.started(my, LoginActivity.class);
		assertTrue(my.isFinishing());
	}

	/**
	 * Clicks an entry and returns the intent it started for the given screen.
	 */
	private static Intent opens(MyInnerNetActivity my, int entry, Class<? extends Activity> screen) {
		my.findViewById(entry).performClick();
		return Screens.started(my, screen);
	}
}
