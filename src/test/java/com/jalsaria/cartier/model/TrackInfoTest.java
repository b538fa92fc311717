/*
 * Checks that tracked events are kept locally until there are more than fifty and then posted
 * together, and that a location fix is posted as a gps action. Each test first starts the test
 * backend and logs in, so the recording server sees every post.
 */
package com.jalsaria.cartier.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.BackendServer;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	private BackendServer server;

	@Before
	public void startBackendAndLogIn() {
		server = TestBackend.start();
		TestBackend.login("13800000051");
	}

	@Test
	public void eventsAreStoredAndPastFiftySentAndCleared() {
		TrackInfo tracks = TrackInfo.getInstance();
		// The loop runs on the current size, not a fixed count, so any events already held count
		// toward the 50. Each name takes that size as its suffix, which keeps the events distinct.
		while (tracks.events.size() < 50) {
			EventInfo event = new EventInfo();
			event.initInfo("Vad", "car" + tracks.events.size(), "wifi");
			tracks.addEvent(event);
		}
		assertEquals(50, Store.getTrackInfo().size());
		assertTrue(server.trackEvents().isEmpty());

		// Opening the web page logs one more event, the 51st, and that crosses the threshold. All
		// 51 events reach the server, with index 50 being the website event, and both the
		// in-memory list and the store are emptied.
		Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("web_url", server.url() + "m/pay/balance")).setup();
		TestBackend.waitUntil(() -> server.trackEvents().size() == 51);
		assertEquals("website", ((Map<?, ?>) server.trackEvents().get(50)).get("action"));
		assertTrue(tracks.events.isEmpty());
		assertNull(Store.getTrackInfo());
	}

	@Test
	public void theGpsFixIsPostedAsAnAction() {
		Robolectric.setupActivity(MainActivity.class);
		LocationClient.giveLocation(new BDLocation(31.23, 121.47, "上海市"));
		TestBackend.waitUntil(() -> !server.actions().isEmpty());
		Map<?, ?> action = (Map<?, ?>) server.actions().get(0);
		assertEquals("gps", action.get("action"));
		// The fix is sent as latitude, then longitude, joined by a comma: 31.23 and 121.47 become
		// "31.23,121.47".
		assertEquals("31.23,121.47", action.get("gps"));
	}
}
