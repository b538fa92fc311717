/*
 * Checks the dealer's money screens against records in the storage service.
 * moneyAfterADealAndAWithdrawal prepares a seller whose 2000 deposit was confirmed and who then
 * withdrew 500, and opens the money screen through My intranet. The first test reads the balance
 * detail list with its running balance. The second changes the states of withdrawal records and
 * reads the withdrawal list twice. The third opens each list with no records and checks that its
 * dialog closes the screen. The field me is set by the helper and read by the second test.
 */
package com.jalsaria.cartier.ui.activity.intranet.InnernetMoney;

import static com.jalsaria.cartier.Screens.next;
import static com.jalsaria.cartier.Screens.text;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.order;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.MyInnerNetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyInnernetMoneyActivityTest {

	private Profile me;

	@Test
	public void theBalanceOfAFinishedDealLessAWithdrawalListsWithItsRunningBalance() {
		final MyInnernetMoneyActivity money = moneyAfterADealAndAWithdrawal();
		// The shown balance is 2000 from the deal less 500 withdrawn, giving 1500.
		assertEquals("1500.0元", text(money, R.id.user_left_money));
		money.findViewById(R.id.rest_money).performClick();
		MyInnernetMoneyDetailActivity detail = next(money, MyInnernetMoneyDetailActivity.class);
		final ListView list = (ListView) detail.findViewById(R.id.list);
		// Rows are newest first: the withdrawal at 0 takes the running balance from 2000 to 1500,
		// and the deal at 1 raised it from 0 to 2000.
		TestBackend.waitUntil(() -> list.getChildCount() == 2);
		assertEquals("提款纪录 -500.0 1500.0元 提现成功", row(list.getChildAt(0), R.id.identity, R.id.amount, R.id.rest_money, R.id.success_hint));
		assertEquals("我是卖家 +2000.0 2000.0元 交易成功", row(list.getChildAt(1), R.id.identity, R.id.amount, R.id.rest_money, R.id.success_hint));
		assertEquals("10001", shown(list.getChildAt(1), R.id.order_id));
	}

	@Test
	public void withdrawalsShowInProgressThenDoneOrFailedWithTheReason() {
		MyInnernetMoneyActivity money = moneyAfterADealAndAWithdrawal();
		// stored() returns newest first, so after this 300 withdrawal, index 1 is the earlier 500
		// one; it is marked done with 4001 and the 300 stays in progress.
		AVOSUtils.withdraw(me.id, 300.0, "c1", null);
		AVObject done = stored("WithdrawRecord").get(1);
		done.put("state", 4001);
		done.saveInBackground(null);
		money.findViewById(R.id.withdraws_record).performClick();
		MyWithdrawRecordDetailActivity records = next(money, MyWithdrawRecordDetailActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.list);
		TestBackend.waitUntil(() -> list.getChildCount() == 2);
		assertEquals("+300.0 进行中", row(list.getChildAt(0), R.id.amount, R.id.success_hint));
		assertEquals("+500.0 提现成功", row(list.getChildAt(1), R.id.amount, R.id.success_hint));

		// Index 0 is the 300 withdrawal, now set to 4002 with an error message; reopening the
		// screen reloads it with the fail hint and the reason.
		AVObject failed = stored("WithdrawRecord").get(0);
		failed.put("state", 4002);
		failed.put("errorMsg", "银行卡户名不符");
		failed.saveInBackground(null);
		money.findViewById(R.id.withdraws_record).performClick();
		final ListView again = (ListView) next(money, MyWithdrawRecordDetailActivity.class).findViewById(R.id.list);
		TestBackend.waitUntil(() -> again.getChildCount() == 2);
		assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.fail_hint).getVisibility());
		assertEquals("银行卡户名不符", shown(again.getChildAt(0), R.id.errorMsg));
	}

	@Test
	public void withoutRecordsEachListSaysSoAndCloses() {
		TestBackend.start();
		TestBackend.login("13900000093");
		// The same steps run for both list screens; only the expected empty-list message differs.
		for (Class<? extends Activity> screen : new Class[] { MyInnernetMoneyDetailActivity.class, MyWithdrawRecordDetailActivity.class }) {
			final Activity list = Robolectric.buildActivity(screen).setup().get();
			TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			String said = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
			assertEquals(screen == MyInnernetMoneyDetailActivity.class ? "暂无待提余额纪录" : "暂无提现纪录", said);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
			// The dialog's positive button must finish the list screen.
			assertEquals(true, list.isFinishing());
		}
	}

	/** The seller's balance once the buyer confirmed a 2000 deposit and he withdrew 500, opened from My intranet. */
	private MyInnernetMoneyActivity moneyAfterADealAndAWithdrawal() {
		TestBackend.start();
		Profile buyer = TestBackend.login("13900000091");
		me = TestBackend.login("13900000092");
		// The buyer's paid deposit creates an order in state 2000, and setting it to 2005 credits
		// the seller's balance.
		order(buyer.id, car(me.id, "上海", "奥迪A4L 2015款", "18.5", 1001));
		OrderModel confirmed = AVOSUtils.converOrderModel(stored("OrderInfo").get(0));
		confirmed.setOrderState(2005);
		AVOSUtils.changeOrderState(confirmed, null);
		AVOSUtils.withdraw(me.id, 500.0, "c1", null);
		final MyInnerNetActivity my = Robolectric.setupActivity(MyInnerNetActivity.class);
		// Waiting for 1500 on My intranet confirms the deal and the withdrawal are counted before
		// the money screen opens.
		TestBackend.waitUntil(() -> "1500.0元".equals(text(my, R.id.user_left_money)));
		my.findViewById(R.id.left_money_layout).performClick();
		return next(my, MyInnernetMoneyActivity.class);
	}

	/**
	 * Joins the texts of the given views with single spaces in order; for example, amount and hint
	 * give "+300.0 进行中".
	 */
	private static String row(View row, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(texts.length() == 0 ? "" : " ").append(shown(row, id));
		}
		return texts.toString();
	}

	private static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
