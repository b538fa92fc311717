/*
 * Supplies a ViewPager with one CarDetailImageFragment per ImageUrlModel, passing the position and
 * the big image URL as arguments. The loading drawable and click listener are copied into each
 * fragment when getItem creates it, so setting them affects only fragments created afterwards.
 */
package com.jalsaria.cartier.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.fragment.CarDetailImageFragment;
import com.example.horaceking.datamodel.ImageUrlModel;

import java.util.ArrayList;

public class MyFragmentStateAdapter extends FragmentStatePagerAdapter {
	private ArrayList<ImageUrlModel> datas;
	private int loadingImageRes = R.drawable.car_image_loading;;
	private CarDetailImageFragment.OnPagerItemClickListener onItemClickListener = null;

	public MyFragmentStateAdapter(BaseActivity activity, ArrayList<ImageUrlModel> datas) {
		super(activity.getSupportFragmentManager());
		this.datas = datas;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter calls this when it needs a page, and a fresh fragment is built
		// on every call.
		CarDetailImageFragment fragment = new CarDetailImageFragment();

		Bundle data = new Bundle();
		data.putInt("num", position);
		data.putString("image", datas.get(position).big);
		fragment.setArguments(data);

		fragment.setLoadingImagRes(loadingImageRes);
		if (onItemClickListener != null) {
			fragment.setOnImageClickListener(onItemClickListener);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	public void setLoadingImageRes(int res) {
		this.loadingImageRes = res;
	}

	public void setOnItemClickListener(CarDetailImageFragment.OnPagerItemClickListener listener) {
		this.onItemClickListener = listener;
	}

}
