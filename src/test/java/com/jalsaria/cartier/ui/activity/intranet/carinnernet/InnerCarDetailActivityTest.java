/*
 * Drives the car detail screen under Robolectric against the test backend, first as a logged-in
 * visitor and then as the car's seller. The first test opens the screen with only a car id, waits
 * until the seller's details appear, and then works through the gallery, the favourite toggle, a
 * WeChat share, chat, a phone call and guarantee payment, checking each launched intent or
 * recorded request. It then logs in as the seller, opens the same car from a model passed in the
 * intent, and follows the edit and delete paths. The second test checks that favouriting and then
 * unfavouriting leaves the stored favourite record switched off. Whichever login ran last decides
 * which user the screen treats as current.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.Screens.next;
import static com.jalsaria.cartier.Screens.text;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.RongyunContext;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.car.BigImageActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InnerCarDetailActivityTest {

	@Test
	public void aVisitorKeepsMessagesCallsSharesAndPaysAndTheOwnerEditsOrDeletes() {
		TestBackend.start();
		final Profile seller = TestBackend.login("13900000011");
		// The second login makes the visitor the current user, while the car created below still
		// belongs to the seller.
		TestBackend.login("13900000012");
		RongyunContext.getInstance().init(RuntimeEnvironment.getApplication());
		// The chat assertions further down call RongIMClient.getInstance(), so the test waits
		// until it returns non-null before going on.
		TestBackend.waitUntil(() -> RongIMClient.getInstance() != null);
		InnernetCarModel car = car(seller.id, "上海", "奥迪A4L 2015款", "18.5", 1001);

		// Only the id is passed here, so the screen has to load the car itself. The wait on the
		// seller's mobile is what shows that loading has finished.
		Intent chatLink = new Intent().putExtra(InnerCarDetailActivity.CAR_ID, car.getId());
		final InnerCarDetailActivity detail = Robolectric.buildActivity(InnerCarDetailActivity.class, chatLink).setup().get();
		TestBackend.waitUntil(() -> seller.mobile.equals(text(detail, R.id.vad_tel_number)));
		// The price is shown as the "18.5" argument plus a unit suffix. The bargain fee of 2000
		// and the 7 days are not among the car call's arguments.
		assertEquals("18.5万元", text(detail, R.id.car_detail_title_price));
		assertEquals("2000元", text(detail, R.id.car_bargain_price));
		assertEquals("7天", text(detail, R.id.car_stay_days));
		// A visitor sees the contact bar, and the owner sees mine_Layout instead further down.
		assertTrue(detail.findViewById(R.id.mConnectionLayout).isShown());

		// The gallery's first child is the first image page. Clicking its image must open the
		// big-image screen with the big URL of image 0 at the head of "imageList".
		ViewGroup page = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.gallay_image)).getChildAt(0);
		page.findViewById(R.id.image).performClick();
		assertEquals(car.getImagesUrlModel().get(0).big,
				next(detail, BigImageActivity.class).getIntent().getStringArrayListExtra("imageList").get(0));

		// Each click toggles the favourite. Waiting for that click's toast before the next click
		// keeps the two requests from overlapping.
		detail.findViewById(R.id.collected_image).performClick();
		TestBackend.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.collected_image).performClick();
		TestBackend.waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));

		// The WeChat API keeps its last request in a static field. For a car id such as "abc", the
		// shared link must end in "/m/ershouqiche/aabc.html".
		Screens.share(detail, 1);
		assertNotNull(WXAPIFactory.lastRequest);
		String link = WXAPIFactory.lastRequest.message.mediaObject.webpageUrl;
		assertTrue(link, link.startsWith("http://") && link.endsWith("/m/ershouqiche/a" + car.getId() + ".html"));

		detail.findViewById(R.id.car_msg).performClick();
		// The chat target is read from the most recently opened chat URI, and the stored
		// conversation list must also put the seller first.
		assertEquals(seller.id, RongIM.openedChats.get(RongIM.openedChats.size() - 1).getQueryParameter("targetId"));
		assertEquals(seller.id, RongIMClient.getInstance().getConversationList().get(0).getTargetId());

		detail.findViewById(R.id.tele).performClick();
		// The phone button starts a dial intent whose data is "tel:" followed by the seller's
		// mobile.
		assertEquals("tel:" + seller.mobile, shadowOf(detail).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.payer_button).performClick();
		// The model arrives serialized in the intent, so ids are compared rather than objects.
		assertEquals(car.getId(), ((InnernetCarModel) next(detail, GuaranteePayActivity.class).getIntent()
				.getSerializableExtra("intent_key")).getId());

		TestBackend.login("13900000011");
		// Here the model itself goes in "intent_key", so the owner layout can be checked without
		// first waiting for a load.
		Intent row = new Intent(RuntimeEnvironment.getApplication(), InnerCarDetailActivity.class).putExtra("intent_key", car);
		final InnerCarDetailActivity mine = Robolectric.buildActivity(InnerCarDetailActivity.class, row).setup().get();
		assertTrue(mine.findViewById(R.id.mine_Layout).isShown());
		// The owner is given no favourite control for their own car.
		assertEquals(View.GONE, mine.findViewById(R.id.collected_image).getVisibility());
		mine.findViewById(R.id.mine_fix).performClick();
		// Edit is confirmed through a custom dialog. Its positive button starts the edit screen
		// for a result, with the car under "car_edit".
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Intent edit = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(car.getId(), ((InnernetCarModel) edit.getSerializableExtra("car_edit")).getId());

		mine.findViewById(R.id.mine_delete).performClick();
		// Delete is confirmed through a standard AlertDialog. Once the delete succeeds the screen
		// finishes and the single stored Ad record holds state 1006.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.waitUntil(() -> mine.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1006, stored("Ad").get(0).getInt("state"));
	}

	@Test
	public void aFavouriteKeptAndTakenBackOnOneScreenIsTakenBackInTheStore() {
		TestBackend.start();
		InnernetCarModel car = car(TestBackend.login("13900000011").id, "上海", "奥迪A4L 2015款", "18.5", 1001);
		TestBackend.login("13900000012");
		Intent row = new Intent(RuntimeEnvironment.getApplication(), InnerCarDetailActivity.class).putExtra("intent_key", car);
		// The car model comes in the intent, so the favourite control can be used without waiting
		// for a load.
		InnerCarDetailActivity detail = Robolectric.buildActivity(InnerCarDetailActivity.class, row).setup().get();
		detail.findViewById(R.id.collected_image).performClick();
		TestBackend.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.collected_image).performClick();
		TestBackend.waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// The FavorAd record still exists at index 0 after unfavouriting, so taking the favourite
		// back updates the record's isFavor flag rather than removing it.
		assertFalse(stored("FavorAd").get(0).getBoolean("isFavor"));
	}
}
