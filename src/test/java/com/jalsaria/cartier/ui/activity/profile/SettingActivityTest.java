/*
 * Walks the settings screen opened from the main screen's store tab: the update check's answer and
 * where it sits, the feedback and about entries, and logging out. The test waits for the chat
 * client instance before going on, so that logging out can be seen to clear it along with the
 * saved token, to finish both screens and to start the login screen.
 */
package com.jalsaria.cartier.ui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;

import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private BackendServer server;

	@Before
	public void startBackend() {
		server = TestBackend.start();
	}

	@Test
	public void theStoreTabsSettingsCheckForUpdatesOpenFeedbackAndAboutAndLogOut() {
		TestBackend.login("13800000011");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TestBackend.waitUntil(() -> RongIMClient.getInstance() != null);
		((RadioButton) main.findViewById(R.id.mine_infor_tab)).setChecked(true);
		main.getSupportActionBar().getCustomView().findViewById(R.id.tab_bar_setting).performClick();
		SettingActivity settings = Screens.next(main, SettingActivity.class);

		// The update answer arrives from the backend after the screen opens, hence the wait.
		TestBackend.waitUntil(() -> "无新版本".equals(((TextView) settings.findViewById(R.id.check_update)).getText().toString()));
		// with no arrow the answer keeps to the row's right end, clear of the caption
		Screens.frame();
		View row = settings.findViewById(R.id.check_update_layout);
		// For a row 320 pixels wide with 16 of right padding, the answer's right edge must be at
		// 304.
		assertEquals(row.getWidth() - row.getPaddingRight(), settings.findViewById(R.id.check_update).getRight());

		settings.findViewById(R.id.user_opinion).performClick();
		assertEquals("用户反馈", Screens.started(settings, WebActivity.class).getStringExtra("title"));
		settings.findViewById(R.id.about_us).performClick();
		Screens.started(settings, AboutUsActivity.class);

		settings.findViewById(R.id.logout_btn).performClick();
		assertNull(Store.getSharedPreferenceString("key_token"));
		assertNull(RongIMClient.getInstance());
		// Both the settings screen and the main screen under it finish on logout.
		assertTrue(main.isFinishing() && settings.isFinishing());
		Screens.started(settings, LoginActivity.class);
	}
}
