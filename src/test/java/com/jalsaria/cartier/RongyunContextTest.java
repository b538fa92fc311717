/*
 * Tapping a rich chat message whose extra holds a cartier link starts the screen the link names;
 * the link here resolves to PurchaseRecommendActivity.
 */
package com.jalsaria.cartier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.purchase.PurchaseRecommendActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RongyunContextTest {

	@Test
	public void aTappedChatLinkOpensItsScreen() {
		TestBackend.start();
		TestBackend.login("13800000061");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		RichContentMessage card = new RichContentMessage("为您推荐", "有车商在求购", null);
		card.setExtra("schemecartier://com.jalsaria.cartier/PurchaseRecommendActivity?id=5");
		RongIM.getInstance().clickMessage(main, new Message(1, "u10001", card));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(PurchaseRecommendActivity.class.getName(),
				main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
	}
}
