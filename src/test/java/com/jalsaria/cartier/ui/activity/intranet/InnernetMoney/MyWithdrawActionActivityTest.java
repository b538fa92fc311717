/*
 * Tests the withdraw screen that My intranet's money screen opens for a dealer with 3000 in
 * balance. Without a card, a dialog leads to the bank card screen and closes the withdraw screen.
 * With a card, the test switches to a newly added card through the list and add-card fragments,
 * checks the amount limits and makes a 1000 withdrawal. A second 2500 request then fails, with the
 * stored record count and balance unchanged. Fragments are found by their simple class name among
 * the activity's support fragments, so the view, shown and type helpers act on whichever fragment
 * is attached.
 */
package com.jalsaria.cartier.ui.activity.intranet.InnernetMoney;

import static com.jalsaria.cartier.Screens.next;
import static com.jalsaria.cartier.Screens.text;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.card;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.MyInnerNetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MyWithdrawActionActivityTest {

	/**
	 * This field is replaced when the screen is reopened, so the fragment helpers always search
	 * the current activity.
	 */
	private MyWithdrawActionActivity withdraw;
	/**
	 * The money screen is kept to open a second withdraw screen after the first one finishes.
	 */
	private MyInnernetMoneyActivity money;

	@Test
	public void withoutACardTheDialogLeadsToTheBankCards() {
		withdrawScreen(false);
		TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		next(withdraw, MyBankCardActivity.class);
		assertTrue(withdraw.isFinishing());
	}

	@Test
	public void aCardAddedOnTheWayTakesAWithdrawalWithinTheBalanceAndNotASecondAboveWhatIsLeft() {
		Profile me = withdrawScreen(true);
		// The card saved in withdrawScreen shows its last four digits, 5678 from 6225880212345678.
		TestBackend.waitUntil(() -> "**** **** **** 5678".equals(shown("WithdrawActionFragment", R.id.bank_card_num)));
		assertEquals("招商银行", shown("WithdrawActionFragment", R.id.bank_name));

		view("WithdrawActionFragment", R.id.bank_layout).performClick();
		final ListView cards = (ListView) view("BankCardListFragment", R.id.list);
		// Two children means the saved card plus one more row; child 1, the row after the card,
		// opens the add form.
		TestBackend.waitUntil(() -> cards.getChildCount() == 2);
		cards.getChildAt(1).performClick();
		view("AddBankCardFragment", R.id.bank_name).performClick();
		ViewGroup picker = (ViewGroup) Screens.popup().getContentView();
		ReflectionHelpers.callInstanceMethod(picker.getChildAt(0), "setValueInternal",
				ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true));
		// Reflection sets the picker to index 1, as in the bank card test, and the form must show
		// that bank.
		assertEquals("中国农业银行", shown("AddBankCardFragment", R.id.bank_name));
		type("AddBankCardFragment", R.id.branch_name, "虹桥支行");
		type("AddBankCardFragment", R.id.holder_name, "王先生");
		type("AddBankCardFragment", R.id.card_number, "6228480012345678901");
		view("AddBankCardFragment", R.id.finish_btn).performClick();
		// After saving, the list comes back with three children, and selecting child 1 must make
		// the withdraw fragment show the new card ending 8901.
		TestBackend.waitUntil(() -> cards.isShown() && cards.getChildCount() == 3);
		cards.getChildAt(1).findViewById(R.id.select_button).performClick();
		TestBackend.waitUntil(() -> "**** **** **** 8901".equals(shown("WithdrawActionFragment", R.id.bank_card_num)));

		// 5000 is above the 3000 balance and 0 is not a valid amount, so both are refused by toast
		// before any dialog.
		type("WithdrawActionFragment", R.id.money_count, "5000");
		view("WithdrawActionFragment", R.id.withdraw_action_button).performClick();
		assertEquals("待提余额小于提款金额，不能提现", ShadowToast.getTextOfLatestToast());
		type("WithdrawActionFragment", R.id.money_count, "0");
		view("WithdrawActionFragment", R.id.withdraw_action_button).performClick();
		assertEquals("提款金额无效", ShadowToast.getTextOfLatestToast());
		type("WithdrawActionFragment", R.id.money_count, "1000");
		view("WithdrawActionFragment", R.id.withdraw_action_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		TestBackend.waitUntil(() -> withdraw.isFinishing());
		next(withdraw, MyWithdrawRecordDetailActivity.class);
		AVObject record = stored("WithdrawRecord").get(0);
		assertEquals(me.id, record.getString("userId"));
		// The 1000 record is stored in state 4000, and the balance drops from 3000 to 2000.
		assertEquals(1000.0, record.getDouble("amount"), 0);
		assertEquals(4000, record.getInt("state"));
		assertEquals(2000.0, stored("InnerUser").get(0).getDouble("balance"), 0);

		money.findViewById(R.id.withdraws_action).performClick();
		withdraw = next(money, MyWithdrawActionActivity.class);
		TestBackend.waitUntil(() -> "**** **** **** 8901".equals(shown("WithdrawActionFragment", R.id.bank_card_num)));
		// 2500 passes the confirm dialog but the submission fails, leaving one record and the
		// balance at 2000.
		type("WithdrawActionFragment", R.id.money_count, "2500");
		view("WithdrawActionFragment", R.id.withdraw_action_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		TestBackend.waitUntil(() -> "提交失败，请稍后尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, stored("WithdrawRecord").size());
		assertEquals(2000.0, stored("InnerUser").get(0).getDouble("balance"), 0);
	}

	/** The withdraw screen as a dealer with 3000 on his balance, and a card or none, reaches it from My intranet. */
	private Profile withdrawScreen(boolean withCard) {
		TestBackend.start();
		Profile me = TestBackend.login("13900000101");
		if (withCard) {
			card("招商银行", "6225880212345678");
		}
		// Seeds the dealer's balance at 3000, which the test waits to see on My intranet before
		// going on.
		AVOSUtils.saveInnerUser(me.id, 3000.0, me.mobile, null);
		final MyInnerNetActivity my = Robolectric.setupActivity(MyInnerNetActivity.class);
		TestBackend.waitUntil(() -> "3000.0元".equals(text(my, R.id.user_left_money)));
		my.findViewById(R.id.left_money_layout).performClick();
		money = next(my, MyInnernetMoneyActivity.class);
		money.findViewById(R.id.withdraws_action).performClick();
		withdraw = next(money, MyWithdrawActionActivity.class);
		return me;
	}

	/** A view of the screen's fragment of that class. */
	private View view(String fragment, int id) {
		// Only fragments whose view exists can be searched, since getView() is dereferenced
		// directly.
		for (Fragment shown : withdraw.getSupportFragmentManager().getFragments()) {
			if (shown.getClass().getSimpleName().equals(fragment)) {
				return shown.getView().findViewById(id);
			}
		}
		// No fragment of that name means the screen is not where the test expects, so the test
		// fails with the name.
		throw new AssertionError(fragment);
	}

	private String shown(String fragment, int id) {
		return ((TextView) view(fragment, id)).getText().toString();
	}

	private void type(String fragment, int id, String text) {
		((EditText) view(fragment, id)).setText(text);
	}
}
