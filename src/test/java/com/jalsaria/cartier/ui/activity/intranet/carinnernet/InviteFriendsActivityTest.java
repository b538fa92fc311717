/*
 * Sends invitations from the invite screen and checks the result text after each send. A second
 * invitation to the same number fails, a new number succeeds, and a send after the server stops
 * shows the failure in the warm-red colour with the button enabled again.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import backend.BackendServer;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

	@Test
	public void anInvitationIsSentOnceAndARefusalOrALostServerShowsTheFailure() {
		BackendServer server = TestBackend.start();
		TestBackend.login("13900000071");
		final InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();

		send(invite, "13900000072");
		TestBackend.waitUntil(() -> "发送成功".equals(result(invite)));
		send(invite, "13900000072");
		TestBackend.waitUntil(() -> "发送失败，请稍后尝试".equals(result(invite)));
		send(invite, "13900000073");
		TestBackend.waitUntil(() -> "发送成功".equals(result(invite)));
		// With the server stopped, the next send must fail and re-enable the button.
		server.stop();
		send(invite, "13900000074");
		TestBackend.waitUntil(() -> "发送失败，请稍后尝试".equals(result(invite)) && invite.findViewById(R.id.invite_btn).isEnabled());
		assertEquals(invite.getResources().getColor(R.color.warm_red), ((TextView) invite.findViewById(R.id.result_text)).getCurrentTextColor());
	}

	private static void send(InviteFriendsActivity invite, String mobile) {
		((TextView) invite.findViewById(R.id.mobile_edittext)).setText(mobile);
		invite.findViewById(R.id.invite_btn).performClick();
	}

	/**
	 * Returns null while the button is disabled or the result is hidden, so a wait never matches
	 * the previous send's text still left on screen.
	 */
	private static String result(InviteFriendsActivity invite) {
		return invite.findViewById(R.id.result_layout).isShown() && invite.findViewById(R.id.invite_btn).isEnabled()
				? ((TextView) invite.findViewById(R.id.result_text)).getText().toString() : null;
	}
}
