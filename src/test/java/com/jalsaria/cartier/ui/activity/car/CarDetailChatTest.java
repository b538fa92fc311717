/*
 * Checks that a private message sent from a car's page reaches the seller as unread. The buyer's
 * side connects the chat client, builds a detail screen from a hand-made car whose user is the
 * seller, and taps the message button. The seller then logs in again, reconnects with a new token,
 * and the test waits for the unread-count listener to report exactly one. waitConnected must
 * follow each init or reconnect, before the client is used.
 */
package com.jalsaria.cartier.ui.activity.car;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.RongyunContext;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.SecondCarModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat from a car's page: the buyer's message reaches the seller's conversations as unread. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailChatTest {

	@Test
	public void privateMessageRaisesTheSellersUnreadCount() {
		TestBackend.start();
		Profile seller = TestBackend.login("13900000001");
		TestBackend.login("13900000002");
		RongyunContext.getInstance().init(RuntimeEnvironment.getApplication());
		waitConnected();

		// The car is built by hand instead of being posted. Its image and metadata collections are
		// set empty, not left null, and its only area is 上海.
		SecondCarModel car = new SecondCarModel();
		car.id = "1";
		car.title = "宝马3系";
		car.content = "一手车，无事故";
		car.images = new ArrayList<>();
		car.metaData = new HashMap<>();
		car.areaNames = new ArrayList<>(Arrays.asList("上海"));
		car.user = seller;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class)
				.putExtra(CarDetailActivity.CAR_DETAIL_INFOR, car);
		CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.privatemsg).performClick();
		Uri chat = RongIM.openedChats.get(RongIM.openedChats.size() - 1);
		assertEquals(seller.getId(), chat.getQueryParameter("targetId"));

		// Switches to the seller: a fresh login, a dropped connection, then a new token, so the
		// client connects again as the seller.
		TestBackend.login("13900000001");
		RongIM.getInstance().disconnect(false);
		RongyunContext.getInstance().getNewToken();
		waitConnected();
		// A one-element array lets the anonymous listener store a value the test can read. -1
		// means that no count has arrived yet.
		final int[] unread = { -1 };
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
			@Override
			public void onMessageIncreased(int count) {
				unread[0] = count;
			}
		}, Conversation.ConversationType.PRIVATE);
		TestBackend.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return unread[0] >= 0;
			}
		});
		// The wait only proves that some count arrived; this checks that the count is exactly the
		// one message sent above.
		assertEquals(1, unread[0]);
	}

	/**
	 * Polls until RongIM exposes a client, which the code here treats as connected.
	 */
	private static void waitConnected() {
		TestBackend.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RongIM.getInstance().getRongIMClient() != null;
			}
		});
	}
}
