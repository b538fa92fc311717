/*
 * Shows the pending withdrawal balance passed in as the "intent_key" double and routes three
 * buttons to the balance detail, withdrawal record and withdraw screens. onClick reuses this
 * activity's own incoming intent and changes only its target class. Every screen it opens
 * therefore receives the same extras, including that balance.
 */
package com.jalsaria.cartier.ui.activity.intranet.InnernetMoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;

public class MyInnernetMoneyActivity extends BaseActivity implements
		View.OnClickListener {

	private final String title = "待提款";
	private TextView tv;
	private double money;
	private Profile mProfile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_innernet_money_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, title);
		DialogUtil.init(this);
		// Falls back to 0.0 when the extra is absent, so the label then reads "0.0元".
		money = getIntent().getDoubleExtra("intent_key", 0.0);
		initView();
		mProfile = CartierApplication.loadCurrentCustomer();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		tv = (TextView) findViewById(R.id.user_left_money);
		findViewById(R.id.rest_money).setOnClickListener(this);
		findViewById(R.id.withdraws_action).setOnClickListener(this);
		findViewById(R.id.withdraws_record).setOnClickListener(this);

		// Double concatenation uses Java's default form. For example, 12.5 shows as "12.5元" and
		// 100 as "100.0元".
		tv.setText(money + "元");
	}

	@Override
	public void onClick(View view) {
		// setClass modifies this same intent object, so each click retargets it before starting
		// the next screen.
		Intent intent = getIntent();
		switch (view.getId()) {
		case R.id.rest_money:
			intent.setClass(this, MyInnernetMoneyDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.withdraws_record:
			intent.setClass(this, MyWithdrawRecordDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.withdraws_action:
			intent.setClass(this, MyWithdrawActionActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
