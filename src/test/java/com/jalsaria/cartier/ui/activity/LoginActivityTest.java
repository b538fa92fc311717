/*
 * Exercises the login screen against the test backend: the phone step, the SMS countdown and voice
 * fallback, code and password login, and a frozen account. The helpers type into the phone or code
 * field and press the matching button. assertOpensMain waits for the screen to finish and checks
 * that the main screen was started. Replies arrive asynchronously, so state is polled with
 * waitUntil instead of being asserted at once.
 */
package com.jalsaria.cartier.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalsaria.cartier.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;

import io.rong.imlib.RongIMClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private BackendServer server;

	@Before
	public void startBackend() {
		server = TestBackend.start();
	}

	@Test
	public void withoutASessionTheAppOpensAtThePhoneStep() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(login.findViewById(R.id.login_phone).isShown());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aSavedSessionLogsInByItselfConnectsChatAndOpensMain() {
		// A stored session makes the screen log in without any input and then connect the chat
		// client.
		TestBackend.login("13800000001");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertOpensMain(login);
		TestBackend.waitUntil(() -> RongIMClient.getInstance() != null);
	}

	@Test
	public void anSmsCodeLogsInANewPhoneByRegisteringIt() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Seven digits are rejected with a toast, and the phone step stays on screen.
		typePhoneAndGoOn(login, "1380000");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		typePhoneAndGoOn(login, "13800000002");
		assertEquals("13800000002", text(login, R.id.phoneNum));
		TestBackend.waitUntil(() -> server.smsCode("13800000002") != null);
		// Each poll advances the main looper clock by one second, so the countdown reads 59
		// seconds once its first tick has run.
		TestBackend.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "59秒".equals(text(login, R.id.timer_hint));
		});

		// Going back to change the number keeps the typed number. The six hidden taps still open
		// the debug menu from this step.
		login.findViewById(R.id.numberChange).performClick();
		assertEquals("13800000002", text(login, R.id.login_phone));
		for (int i = 0; i < 6; i++) {
			login.findViewById(R.id.debug_menu).performClick();
		}
		Screens.started(login, DebugMenuActivity.class);
		// Pressing next again must issue a fresh code, and waiting until the code differs proves
		// the resend reached the server.
		String firstCode = server.smsCode("13800000002");
		login.findViewById(R.id.next_btn).performClick();
		TestBackend.waitUntil(() -> !firstCode.equals(server.smsCode("13800000002")));

		enterCode(login, server.smsCode("13800000002"));
		assertOpensMain(login);
		// The new phone is stored as the current customer, with its id saved as user_id and a
		// token saved as well.
		assertEquals("13800000002", CartierApplication.loadCurrentCustomer().mobile);
		assertEquals(CartierApplication.loadCurrentCustomer().id, Store.getSharedPreferenceString("user_id"));
		assertNotNull(Store.getSharedPreferenceString("key_token"));
	}

	@Test
	public void aVoiceCodeIsOfferedWhenTheCountdownEnds() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		typePhoneAndGoOn(login, "13800000003");
		TestBackend.waitUntil(() -> server.smsCode("13800000003") != null);
		String smsCode = server.smsCode("13800000003");
		TestBackend.waitUntil(() -> {
			// Sixty-one seconds per poll outlasts the countdown, after which the hint offers a
			// voice code.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			return "语音验证".equals(text(login, R.id.timer_hint));
		});

		login.findViewById(R.id.timer_hint).performClick();
		TestBackend.waitUntil(() -> login.getString(R.string.login_voice_send_hint).equals(text(login, R.id.login_voice)));
		// The voice request makes the server issue a new code.
		assertTrue(!smsCode.equals(server.smsCode("13800000003")));
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndAPasswordLogsInUnlessFrozen() {
		// Logging in creates the account. Removing only the token stops the saved-session auto
		// login while the server still knows the account.
		TestBackend.login("13800000004");
		Store.removeSharedPreferenceValue("key_token");
		server.setPassword("13800000004", "secret88");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		typePhoneAndGoOn(login, "13800000004");
		TestBackend.waitUntil(() -> server.smsCode("13800000004") != null);
		// Picks whichever of two fixed codes is not the real one, so the entry is always wrong.
		enterCode(login, server.smsCode("13800000004").equals("123456") ? "654321" : "123456");
		TestBackend.waitUntil(() -> "验证码或密码错误".equals(text(login, R.id.login_voice)));

		// The code field also accepts the account password.
		enterCode(login, "secret88");
		assertOpensMain(login);

		Store.removeSharedPreferenceValue("key_token");
		server.freeze("13800000004");
		String lastCode = server.smsCode("13800000004");
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		typePhoneAndGoOn(again, "13800000004");
		// Waiting for a new code ensures the code step is reached before the password is entered.
		TestBackend.waitUntil(() -> !lastCode.equals(server.smsCode("13800000004")));
		enterCode(again, "secret88");
		TestBackend.waitUntil(() -> text(again, R.id.login_voice).startsWith("账号异常"));
	}

	private static void typePhoneAndGoOn(LoginActivity login, String phone) {
		((TextView) login.findViewById(R.id.login_phone)).setText(phone);
		login.findViewById(R.id.next_btn).performClick();
	}

	private static void enterCode(LoginActivity login, String code) {
		((TextView) login.findViewById(R.id.login_verifycode)).setText(code);
		login.findViewById(R.id.login_btn).performClick();
	}

	private static void assertOpensMain(final LoginActivity login) {
		TestBackend.waitUntil(() -> login.isFinishing());
		Screens.started(login, MainActivity.class);
	}
}
