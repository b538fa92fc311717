/*
 * Exercises the bank card list reached from My intranet, from an empty list through add, edit and
 * delete. The empty list's add row opens the form, which refuses a missing bank and then saves a
 * card chosen with the bank picker. The card is edited and read back. A second card is saved
 * directly on the server, and after the list reloads one row is deleted. That other card is then
 * deleted through the connection manager, and an on-screen delete is confirmed, after which the
 * list must still show one row.
 */
package com.jalsaria.cartier.ui.activity.intranet.InnernetMoney;

import static com.jalsaria.cartier.Screens.next;
import static com.jalsaria.cartier.Screens.text;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.horaceking.utils.JacksonUtil;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.BankCardConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.model.BankCardModel;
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
public class MyBankCardActivityTest {

	private MyBankCardActivity cards;

	@Test
	public void cardsAreAddedEditedAndDeletedAndOneTheServerRefusesToDeleteStays() {
		TestBackend.start();
		TestBackend.login("13900000111");
		MyInnerNetActivity my = Robolectric.setupActivity(MyInnerNetActivity.class);
		my.findViewById(R.id.bank_card_layout).performClick();
		cards = next(my, MyBankCardActivity.class);
		// An empty list still has the add-card footer as child 0, and clicking it opens the add
		// form.
		TestBackend.waitUntil(() -> listed(0));
		list().getChildAt(0).performClick();
		Screens.idle();
		cards.findViewById(R.id.finish_btn).performClick();
		assertNotNull(((TextView) cards.findViewById(R.id.bank_name)).getError());

		cards.findViewById(R.id.bank_name).performClick();
		ViewGroup picker = (ViewGroup) Screens.popup().getContentView();
		// The picker's first child is driven by reflection: setValueInternal(1, true) selects the
		// second bank and notifies the change listener the way a scroll would.
		ReflectionHelpers.callInstanceMethod(picker.getChildAt(0), "setValueInternal",
				ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true));
		type(R.id.branch_name, "虹桥支行");
		type(R.id.holder_name, "王先生");
		type(R.id.card_number, "6228480012345678901");
		cards.findViewById(R.id.finish_btn).performClick();
		TestBackend.waitUntil(() -> listed(1));
		assertEquals("中国农业银行", text(cards, R.id.bank_name));
		// Only the last four digits of 6228480012345678901 are shown, so the row reads 8901.
		assertEquals("**** **** **** 8901", text(cards, R.id.bank_card_num));

		list().getChildAt(0).findViewById(R.id.edit).performClick();
		Screens.idle();
		// In edit mode the form shows the masked number and the finish button takes the
		// edit-complete label.
		assertEquals("**** **** **** 8901", text(cards, R.id.card_number));
		assertEquals("修改完成", text(cards, R.id.finish_btn));
		type(R.id.holder_name, "李先生");
		cards.findViewById(R.id.finish_btn).performClick();
		TestBackend.waitUntil(() -> listed(1));
		list().getChildAt(0).findViewById(R.id.edit).performClick();
		Screens.idle();
		assertEquals("李先生", text(cards, R.id.holder_name));
		// This card is saved straight on the server, so listed(2) waits for the list to reload and
		// show it.
		String other = card("招商银行", "6225880212345678");
		cards.finish();
		Screens.idle();
		TestBackend.waitUntil(() -> listed(2));
		list().getChildAt(0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		TestBackend.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows() == 1);

		// The one-element array lets the anonymous handler set a flag the waiting lambda can read.
		final boolean[] deleted = new boolean[1];
		BankCardConnectionManager.deleteBankCard(JacksonUtil.json2Obj("{\"gid\":\"" + other + "\"}", BankCardModel.class), new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject obj) {
				deleted[0] = true;
			}
		});
		TestBackend.waitUntil(() -> deleted[0]);
		list().getChildAt(0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// A refused delete gives no signal to wait for, so a one-second wall-clock wait lets any
		// answer arrive before the count is checked.
		final long answered = System.currentTimeMillis() + 1000;
		TestBackend.waitUntil(() -> System.currentTimeMillis() > answered);
		assertEquals(1, rows());
	}

	private ListView list() {
		return (ListView) cards.findViewById(R.id.list);
	}

	/** The cards the list shows, its add-card footer aside; -1 while the list is not shown. */
	private int rows() {
		// Returns the adapter count minus the footer; for example, 3 entries with one footer give
		// 2 cards.
		return list() == null ? -1 : list().getAdapter().getCount() - list().getFooterViewsCount();
	}

	/** The list shows that many cards, as the server gave them. */
	private boolean listed(int cards) {
		// The check also requires the loading dialog to be closed and cards + 1 laid-out children
		// (the cards plus the footer), so the list has been redrawn and not just refilled;
		// listed(1) means 2 children.
		return rows() == cards && !this.cards.mLoadingDialog.isShowing() && list().getChildCount() == cards + 1;
	}

	private void type(int id, String text) {
		((EditText) cards.findViewById(id)).setText(text);
	}
}
