/*
 * Hosts a PurchaseListFragment in frame_content, and its right action-bar button opens the user's
 * own purchase list. Results that carry an "intent_key" extra are read as a list of CityModel
 * areas, set on the fragment and also sent to it as a message with what = 1.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.purchase.fragment.PurchaseListFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;

import java.io.Serializable;
import java.util.List;

public class PurchaseListActivity extends BaseActivity {

	final String title = "求购信息";
	final String rightText = "我的求购";
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MyPurchaseActivity.class);
			mContext.startActivity(intent);
		}
	};
	FragmentTransaction ft;
	private PurchaseListFragment mCarListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_layout);
		ActionbarUtil.init(this, ActionbarUtil.STANDARD);
		ActionbarUtil.setTitle(this, title);
		ActionbarUtil.setButtonRightText(this, rightText);
		ActionbarUtil.setButtonRightListener(this, onClickListener);

		// If the fragment manager already holds a fragment in frame_content, for example after the
		// activity is recreated, that fragment is reused and no second one is added.
		mCarListFragment = (PurchaseListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
		if (mCarListFragment == null) {
			ft = getSupportFragmentManager().beginTransaction();
			mCarListFragment = new PurchaseListFragment();
			ft.add(R.id.frame_content, mCarListFragment).show(mCarListFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any result with a non-null "intent_key" extra is passed
		// to the fragment.
		if (data != null) {
			Serializable obj = data.getSerializableExtra("intent_key");
			if (obj != null) {
				// forward the selected areas to the list fragment
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = obj;
				// The extra is cast to List<CityModel>, so callers must put a list of that type.
				// The areas are set on the fragment before the message is delivered.
				mCarListFragment.setAreaParam((List<CityModel>) obj);
				mCarListFragment.receiveMessage(msg);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	};
}
