/*
 * Switches frame_content between a bank card list fragment and an add-card fragment, keeping the
 * action bar title and the isAddFragment flag in step. The hosted fragments switch views through
 * showFragment or setBankCardAndShowAddFragment. finish is overridden so that leaving while the
 * add form is shown returns to the list instead of closing the activity.
 */
package com.jalsaria.cartier.ui.activity.intranet.InnernetMoney;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.BankCardModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.fragment.AddBankCardFragment;
import com.jalsaria.cartier.ui.activity.intranet.fragment.BankCardListFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;

public class MyBankCardActivity extends BaseActivity {

	private AddBankCardFragment addBankCardFragment;
	private BankCardListFragment bankCardListFragment;
	private FragmentTransaction ft;
	private String userId;
	/**
	 * True while the add-card fragment occupies frame_content. finish reads it to choose between
	 * going back to the list and closing.
	 */
	private boolean isAddFragment = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_card);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, "我的银行卡");
		userId = CartierApplication.loadCurrentCustomer().getId();
		ft = getSupportFragmentManager().beginTransaction();
		bankCardListFragment = new BankCardListFragment();
		addBankCardFragment = new AddBankCardFragment();

		ft.replace(R.id.frame_content, bankCardListFragment).commit();
	}

	/**
	 * Opens the add form with the given card. A fresh fragment receives the card as its "bankCard"
	 * argument, since arguments have to be set before the fragment is attached.
	 */
	public void setBankCardAndShowAddFragment(BankCardModel bankCard) {
		isAddFragment = true;
		ActionbarUtil.setTitle(this, "添加银行卡");
		ft = getSupportFragmentManager().beginTransaction();
		ft.remove(addBankCardFragment);
		addBankCardFragment = new AddBankCardFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bankCard", bankCard);
		addBankCardFragment.setArguments(bundle);
		ft.replace(R.id.frame_content, addBankCardFragment).commit();
	}
	

	/**
	 * Each call begins a new transaction because a FragmentTransaction can be committed only once.
	 * Passing true creates a new, empty add fragment, while false puts the same list fragment
	 * instance back.
	 */
	public void showFragment(boolean isAddFragmet) {
		ft = getSupportFragmentManager().beginTransaction();
		isAddFragment = isAddFragmet;
		if (isAddFragmet) {
			ActionbarUtil.setTitle(this, "添加银行卡");
			addBankCardFragment = new AddBankCardFragment();
			ft.replace(R.id.frame_content, addBankCardFragment).commit();
		} else {
			ActionbarUtil.setTitle(this, "我的银行卡");
			ft.replace(R.id.frame_content, bankCardListFragment).commit();
		}
	}

	/**
	 * While the add form is up, finishing swaps back to the list and clears the flag, so a second
	 * finish closes the activity.
	 */
	public void finish() {
		if (isAddFragment){
			showFragment(false);
		} else {
			super.finish();
		}
	};
}
