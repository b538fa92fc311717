/*
 * Hosts the withdraw flow in one activity by stacking three fragments (withdraw form, bank card
 * list, add-card form) in one container and switching between them with hide and show instead of
 * replacing them. CurrentFrag records which one is on top. showFragment moves forward, and the
 * overridden finish moves back one step, so only the withdraw screen actually closes the activity.
 */
package com.jalsaria.cartier.ui.activity.intranet.InnernetMoney;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.fragment.AddBankCardFragment;
import com.jalsaria.cartier.ui.activity.intranet.fragment.BankCardListFragment;
import com.jalsaria.cartier.ui.activity.intranet.fragment.WithdrawActionFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;

public class MyWithdrawActionActivity extends BaseActivity {
	/**
	 * Values stored in CurrentFrag and passed to showFragment; any other value leaves the display
	 * unchanged and makes finish do nothing, since neither switch has a default.
	 */
	public static final int WITHDRAW=1,ADDCARD=2,CARDLIST=3;
    private WithdrawActionFragment withDrawActionFragment;
    private AddBankCardFragment addBankCardFragment;
    private BankCardListFragment bankCardListFragment;
    /**
     * Replaced with a fresh transaction before each switch, because a committed
     * FragmentTransaction cannot be committed again.
     */
    private FragmentTransaction ft;
    public int CurrentFrag;
    private boolean isAddFragment=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_bank_card);
	ActionbarUtil.init(this, 3);
	ActionbarUtil.setTitle(this,"提现");
	ft=getSupportFragmentManager().beginTransaction();
	withDrawActionFragment=new WithdrawActionFragment();
	addBankCardFragment=new AddBankCardFragment();
	bankCardListFragment=new BankCardListFragment();
	bankCardListFragment.setHasEditPanel(false);

	// All three fragments are added once and kept alive, so their state survives switching; only
	// the withdraw fragment starts visible.
	ft.add(R.id.frame_content, withDrawActionFragment);
	ft.add(R.id.frame_content, bankCardListFragment);
	ft.add(R.id.frame_content, addBankCardFragment);

	CurrentFrag=WITHDRAW;
	ft.hide(addBankCardFragment);
	ft.hide(bankCardListFragment);
	ft.show(withDrawActionFragment).commit();
    }
    /**
     * CurrentFrag is set before switching; the WITHDRAW case only shows the withdraw fragment and
     * hides nothing.
     */
    public void showFragment(int fragmentOrder){
	ft=getSupportFragmentManager().beginTransaction();
	CurrentFrag=fragmentOrder;
	switch(fragmentOrder){
	case WITHDRAW:
	    ActionbarUtil.setTitle(this, "提现");
	    ft.show(withDrawActionFragment).commit();
	    break;
	case ADDCARD:
	    ActionbarUtil.setTitle(this, "添加银行卡");
	    ft.hide(bankCardListFragment);
	    ft.show(addBankCardFragment).commit();
	    break;
	case CARDLIST:
	    ActionbarUtil.setTitle(this, "选择银行卡");
	    ft.hide(withDrawActionFragment);
	    ft.hide(addBankCardFragment);
	    ft.show(bankCardListFragment).commit();
	    // Reloads the card list each time it is shown, after the show has been committed.
	    bankCardListFragment.getCards();
	    break;
	}
    }
    /**
     * Acts as a back step: ADDCARD returns to the card list, CARDLIST returns to the withdraw
     * form, and only WITHDRAW calls super.finish().
     */
    @Override
    public void finish() {
	switch(CurrentFrag){
	case WITHDRAW:
	    super.finish();
	    break;
	case ADDCARD:
	    CurrentFrag=CARDLIST;
	    ActionbarUtil.setTitle(this, "选择银行卡");
	    ft=getSupportFragmentManager().beginTransaction();
	    ft.hide(addBankCardFragment);
	    ft.show(bankCardListFragment).commit();
	    break;
	case CARDLIST:
	    CurrentFrag=WITHDRAW;
	    ActionbarUtil.setTitle(this, "提现");
	    ft=getSupportFragmentManager().beginTransaction();
	    ft.hide(bankCardListFragment);
	    withDrawActionFragment.getCards();//刷新，用于显示刚刚选的卡
	    ft.show(withDrawActionFragment).commit();
	    break;
	}
    }
}
