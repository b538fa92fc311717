/*
 * Hosts a PostApplyFragment in frame_content under a fixed title. On a fresh start it adds a new
 * fragment. When savedInstanceState exists it returns early and uses the fragment the fragment
 * manager restored, so a second copy is never stacked on top.
 */
package com.jalsaria.cartier.ui.activity.intranet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.fragment.PostApplyFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;

public class PostApplyActivity extends BaseActivity {

	final String title = "提交申请";

	private Fragment mCarListFragment;
	FragmentTransaction ft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, title);
		if (savedInstanceState != null) {
			mCarListFragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
			return;
		}
		ft = getSupportFragmentManager().beginTransaction();
		mCarListFragment = new PostApplyFragment();

		ft.add(R.id.frame_content, mCarListFragment).show(mCarListFragment)
				.commit();
	}
}
