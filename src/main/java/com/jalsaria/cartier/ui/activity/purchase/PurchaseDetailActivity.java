/*
 * Shows the details of one purchase request by placing a PurchaseDetailListFragment in the
 * frame_content container and giving it the WantedCarModel from the "intent_key" extra. Results
 * with request code 4 that carry "intent_key" are passed on to that fragment.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.purchase.fragment.PurchaseDetailListFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;

public class PurchaseDetailActivity extends BaseActivity {

	FragmentTransaction ft;

	private PurchaseDetailListFragment mCarListFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collected_carlist_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, "查看详情");
		
		// This second layout replaces the one set above, so the frame_content container the
		// fragment goes into comes from fragment_layout.
		setContentView(R.layout.fragment_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, "查看详情");

		ft = getSupportFragmentManager().beginTransaction();
		mCarListFragment = new PurchaseDetailListFragment();
		mCarListFragment.setRelativeCar((WantedCarModel) getIntent().getSerializableExtra("intent_key"));
		ft.add(R.id.frame_content, mCarListFragment).show(mCarListFragment).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is passed on only when the request code is 4 and the data carries an
		// "intent_key" extra; any other result is dropped.
		if(requestCode == 4 && data != null && data.getSerializableExtra("intent_key") != null){
			mCarListFragment.onActivityResult(requestCode, resultCode, data);
		}
		
	}
}
