/*
 * Drives the hidden server menu from the login screen. It adds, rejects, deletes and chooses base
 * URLs, then checks that the choice survives an application restart and serves a real login. The
 * helpers wrap the dialog steps and read the stored URL set, so the assertions check both the
 * picker and what was saved.
 */
package com.jalsaria.cartier.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.BackendServer;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.ui.widget.StringDataPicker;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuActivityTest {

	@Test
	public void sixTapsOnTheLoginScreenOpenTheServerMenuWhoseChoiceTheNextStartUses() throws Exception {
		BackendServer server = TestBackend.start();
		// BASE_URL is static and may carry over from other tests, so it is reset here to make the
		// menu open on the default entry.
		CartierClient.changeBaseUrl(CartierClient.DEFAULT_BASE_URL);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		for (int i = 0; i < 6; i++) {
			login.findViewById(R.id.debug_menu).performClick();
		}
		DebugMenuActivity menu = Screens.next(login, DebugMenuActivity.class);
		StringDataPicker picker = (StringDataPicker) menu.findViewById(R.id.numberPicker);
		NumberPicker wheel = (NumberPicker) Screens.find(picker, NumberPicker.class);
		assertEquals(CartierClient.DEFAULT_BASE_URL, wheel.getDisplayedValues()[wheel.getValue()]);

		// An ftp address is refused with a toast and is not stored. The backend's own address is
		// then accepted and selected.
		addUrl(menu, "ftp://files.example/");
		assertEquals("不正确的的url格式！应以http://www.开头！", ShadowToast.getTextOfLatestToast());
		addUrl(menu, server.url());
		// Index 4 means the added address lands fifth in the list and becomes the selected entry.
		assertEquals(4, picker.getValue());
		assertEquals(server.url(), wheel.getDisplayedValues()[wheel.getValue()]);
		assertTrue(urls(menu).contains(server.url()));

		// Entry 0 is the default and cannot be deleted. Entry 1 can, after the OK confirmation,
		// which leaves four URLs both in the preferences and in the XML file on disk.
		picker.setValue(0);
		menu.findViewById(R.id.delete_url).performClick();
		assertEquals("这是默认的地址不能删除！", ShadowToast.getTextOfLatestToast());
		picker.setValue(1);
		menu.findViewById(R.id.delete_url).performClick();
		clickOk();
		assertFalse(urls(menu).contains("http://www.staging.example/"));
		assertEquals(4, urls(menu).size());
		assertFalse(new String(Files.readAllBytes(new File(menu.getApplicationInfo().dataDir,
				"shared_prefs/debug_url.xml").toPath()), "UTF-8").contains("staging"));

		// Deleting entry 1 moved the backend address from index 4 to index 3, so index 3 selects
		// it.
		picker.setValue(3);
		menu.findViewById(R.id.set_url).performClick();
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		// The default is put back by hand and onCreate is run again. The restored value can only
		// match the backend if start-up reads the saved choice.
		CartierClient.BASE_URL = CartierClient.DEFAULT_BASE_URL;
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(server.url(), CartierClient.BASE_URL);
		// A full SMS login through the chosen address confirms that the next start really talks to
		// it.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		((TextView) again.findViewById(R.id.login_phone)).setText("13800000009");
		again.findViewById(R.id.next_btn).performClick();
		TestBackend.waitUntil(() -> server.smsCode("13800000009") != null);
		((TextView) again.findViewById(R.id.login_verifycode)).setText(server.smsCode("13800000009"));
		again.findViewById(R.id.login_btn).performClick();
		TestBackend.waitUntil(() -> again.isFinishing());
		Screens.started(again, MainActivity.class);
	}

	private static void addUrl(DebugMenuActivity menu, String url) {
		menu.findViewById(R.id.add_url).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(url);
		clickOk();
	}

	/**
	 * Idling the main looper runs the work the click posted, so toasts and preferences are current
	 * when the caller asserts.
	 */
	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns null when no URL set has ever been saved.
	 */
	private static Set<String> urls(DebugMenuActivity menu) {
		return menu.getSharedPreferences("debug_url", DebugMenuActivity.MODE_PRIVATE).getStringSet("url_list", null);
	}
}
