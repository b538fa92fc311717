/*
 * Walks a dealer's intranet application from the home page to approval. The dealer goes through
 * the confirm dialog to the status screen and into the form. There, empty and badly formatted
 * fields are refused, and then a filled form with a picked city and three uploaded photos is
 * submitted. The status screen is paused and resumed so that it reloads after each server-side
 * change (pending, rejected with a reason, approved). A new home page then opens the intranet
 * list. The second test builds the form while the backend is unreachable and restores the base URL
 * before a photo is uploaded.
 */
package com.jalsaria.cartier.ui.activity.intranet;

import static com.jalsaria.cartier.Screens.next;
import static com.jalsaria.cartier.Screens.text;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.InnerNetListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyStatusActivityTest {

	/**
	 * This field is shared with type(), which writes into whichever form the running test has
	 * opened.
	 */
	private PostApplyActivity form;

	@Test
	public void aDealerAppliesFromTheHomePageWithHisPapersIsRefusedWithAReasonAndOnceApprovedEntersTheIntranet() throws Exception {
		BackendServer server = TestBackend.start();
		final MainActivity main = Screens.openMain("13900000081");
		tapIntranet(main);
		// For a dealer who is not yet certified, the intranet tap shows a dialog whose positive
		// button starts the status screen, built next from the recorded intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// The controller is kept so that later pause().resume() cycles make the same status screen
		// reload.
		ActivityController<ApplyStatusActivity> shown = Robolectric.buildActivity(ApplyStatusActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final ApplyStatusActivity status = shown.get();
		TestBackend.waitUntil(() -> "未认证".equals(text(status, R.id.certificate_text)));
		assertEquals("立即申请", text(status, R.id.button));
		status.findViewById(R.id.button).performClick();
		form = next(status, PostApplyActivity.class);

		// An empty submit must show the name warning and the unfilled-fields dialog.
		form.findViewById(R.id.post_car_button).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.name_warn).getVisibility());
		assertEquals(form.getString(R.string.apply_unfill), message());
		// A five-digit number is refused, and the format message appears as the field's hint; a
		// second submit with it then shows the contact-support dialog.
		type(R.id.tel_value, "12345");
		form.findViewById(R.id.post_car_button).performClick();
		assertEquals("号码格式不对", ((EditText) form.findViewById(R.id.tel_value)).getHint().toString());
		form.findViewById(R.id.post_car_button).performClick();
		assertTrue(message().startsWith("申请遇到问题可以联系客服"));

		type(R.id.name_value, "王先生");
		type(R.id.tel_value, "13900000081");
		type(R.id.company_value, "上海好车行");
		type(R.id.area_detail_value, "虹桥路1号");
		form.findViewById(R.id.city_layout).performClick();
		ShadowActivity.IntentForResult city = shadowOf(form).getNextStartedActivityForResult();
		// The picker's answer carries filter type 5 with the city as filter_object and the
		// province as filter_object_second, and the form shows them as "province city".
		shadowOf(form).receiveResult(city.intent, Activity.RESULT_OK, new Intent().putExtra("filter_type", 5)
				.putExtra("filter_object", city("苏州")).putExtra("filter_object_second", city("江苏")));
		assertEquals("江苏 苏州", text(form, R.id.city_name));
		photo(form, R.id.licence_photo, "licence.png");
		photo(form, R.id.identity_photo, "identity.png");
		photo(form, R.id.store_photo, "store.png");
		form.findViewById(R.id.post_car_button).performClick();
		// The form finishes only once the server accepts the submission.
		TestBackend.waitUntil(() -> form.isFinishing());
		assertEquals("提交成功，我们的工作人员会尽快审核您的资料。", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming makes the status screen fetch the application state again.
		shown.pause().resume();
		TestBackend.waitUntil(() -> text(status, R.id.certificate_text).contains("审核中"));
		// Logging in again gives the profile id that the server-side reject and approve calls
		// take.
		final Profile me = TestBackend.login("13900000081");
		server.rejectIntranet(me.id, "营业执照不清晰");
		shown.pause().resume();
		TestBackend.waitUntil(() -> "申请未通过".equals(text(status, R.id.certificate_text)));
		assertEquals("营业执照不清晰", text(status, R.id.reason));
		assertEquals("重新申请", text(status, R.id.button));
		server.approveIntranet(me.id);
		shown.pause().resume();
		TestBackend.waitUntil(() -> "已认证".equals(text(status, R.id.certificate_text)));

		MainActivity again = Screens.openMain("13900000081");
		// The home page stores apply status 1 once approved, and the test waits for that before
		// tapping so the tap leads to the intranet list.
		TestBackend.waitUntil(() -> Store.getApplyStatus(me.id) == 1);
		tapIntranet(again);
		next(again, InnerNetListActivity.class);
	}

	@Test
	public void aPaperPickedWhileTheUploadSettingsCouldNotBeHadGoesUpWhenTheyCome() throws Exception {
		BackendServer server = TestBackend.start();
		TestBackend.login("13900000082");
		// The form is built with the backend unreachable, so its upload settings fail to load;
		// restoring the base URL before picking the photo lets them arrive later.
		TestBackend.unreachable();
		form = Robolectric.buildActivity(PostApplyActivity.class).setup().get();
		CartierClient.changeBaseUrl(server.url());
		photo(form, R.id.licence_photo, "licence.png");
	}

	/**
	 * Waits until the entry's text appears in the decor view tree, since the home page fills in
	 * asynchronously, then taps it.
	 */
	private static void tapIntranet(MainActivity main) {
		final View root = main.getWindow().getDecorView();
		TestBackend.waitUntil(() -> Screens.find(root, "车商内网") != null);
		Screens.tapText(root, "车商内网");
	}

	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * This reads the most recently shown dialog, so a dialog must have been shown before it is
	 * called.
	 */
	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	/**
	 * Returns a model with only the name set, which is all the form displays.
	 */
	private static CityModel city(String name) {
		CityModel city = new CityModel();
		city.name = name;
		return city;
	}
}
