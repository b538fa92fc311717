/*
 * Follows a push message through the app. A logged-in dealer's device is registered with
 * BackendServer under the client id the push SDK hands over. Payloads then become notifications
 * whose intents open a web page, a want-ad screen or the login screen. Showing and tapping a
 * notification are tracked as events. A payload without content shows nothing.
 */
package com.jalsaria.cartier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import backend.BackendServer;

import com.igexin.sdk.PushManager;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.purchase.PurchaseRecommendActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GetuiPushReceiverTest {

	private BackendServer server;

	@Before
	public void startBackend() {
		server = TestBackend.start();
	}

	@Test
	public void theClientIdIsRegisteredAndAValidMessageShowsATrackedNotificationThatOpensItsPage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A fixed Android ID, under which the server's device record is looked up.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		TestBackend.login("13800000041");
		Robolectric.setupActivity(MainActivity.class);
		// Hands the app a client id as the push SDK would; the app then sends it to the server.
		PushManager.getInstance().giveClientId("cid-41");
		TestBackend.waitUntil(() -> server.device("9774d56d682e549c") != null);
		assertEquals("cid-41", server.device("9774d56d682e549c").get("deviceToken"));

		push("{\"t\":\"降价提醒\",\"c\":\"您看过的车降价了\",\"s\":\"cartier://WebActivity?web_url=http://m.jalsaria.cn/car/7\",\"k\":\"k7\"}");
		Notification shown = notification();
		assertEquals("push_show", lastEvent().action);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		WebView page = (WebView) web.findViewById(R.id.webview);
		// The web_url of the link is what the web screen loads, and opening it tracks push_click
		// with the key.
		TestBackend.waitUntil(() -> "http://m.jalsaria.cn/car/7".equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals("push_click", lastEvent().action);
		assertEquals("k7", lastEvent().pushKey);

		push("{\"t\":\"为您推荐\",\"c\":\"有车商在求购\",\"s\":\"cartier://PurchaseRecommendActivity?id=5\"}");
		open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(PurchaseRecommendActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		assertEquals("5", open.getData().getQueryParameter("id"));
		// Without s the notification opens LoginActivity by name.
		push("{\"t\":\"车商内网\",\"c\":\"新车源上架\"}");
		assertEquals(LoginActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		Notification before = notification();
		push("{\"t\":\"没有内容\"}");
		// With no c no notification is posted, so the one at id 0 is the same object.
		assertSame(before, notification());
	}

	private static void push(String payload) throws Exception {
		PushManager.getInstance().givePayload("task", "message", payload.getBytes("UTF-8"));
		ShadowLooper.idleMainLooper();
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification here is read at id 0, so each new push replaces the previous one.
		return shadowOf(manager).getNotification(0);
	}

	private static EventInfo lastEvent() {
		List<EventInfo> events = TrackInfo.getInstance().events;
		// Tracked events are appended, so the last one belongs to the latest step.
		return events.get(events.size() - 1);
	}
}
