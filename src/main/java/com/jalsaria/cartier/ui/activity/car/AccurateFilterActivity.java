/*
 * Screen that gathers a brand, a price range and a car-age range and returns them as one filter.
 * Tapping the brand row opens CarSelectActivity for a result, and onActivityResult keeps the
 * deepest picked level in mBrand. The price and age grids are tag grids built from static metadata
 * lists. Confirm assembles a parameter map and a space-separated key from whatever is set, records
 * a tracking event with that key, and finishes with the result.
 */
package com.jalsaria.cartier.ui.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CarAgeMetaDataList;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.PriceMetaDataList;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.ui.widget.TagGridViewAdapter;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.TrackUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 精确筛选: brand (through CarSelectActivity), price and car age together. The result goes back to
 * CarListActivity as FILTER_TYPE 7 with the parameter map, the brand title and the text of the
 * chosen conditions.
 */
public class AccurateFilterActivity extends BaseActivity {
	/**
	 * Request code for the brand picker. onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static final int REQUEST_BRAND = 8;
	private TextView mBrandText;
	private TagGridViewAdapter mPriceAdapter;
	private TagGridViewAdapter mAgeAdapter;
	/**
	 * Null means no brand limit. It is set only from the picker's result.
	 */
	private CarType mBrand;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accurate_filter_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, "精确筛选");
		mBrandText = (TextView) findViewById(R.id.filter_brand_text);
		findViewById(R.id.filter_brand_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CarSelectActivity.class);
				// CarSelectActivity matches this spelling to show the "不限品牌" row
				intent.putExtra("from", "AccruateFilterActivity");
				startActivityForResult(intent, REQUEST_BRAND);
			}
		});
		// Price tags are laid out four to a row and age tags three to a row. finishWithFilter
		// reads the selected tag of each adapter.
		mPriceAdapter = initTags(R.id.filter_price_group, 4, PriceMetaDataList.mDataList);
		mAgeAdapter = initTags(R.id.filter_age_group, 3, CarAgeMetaDataList.mDataList);
		findViewById(R.id.filter_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithFilter();
			}
		});
	}

	/**
	 * Puts a FlowGridView in grid mode with 5-pixel gaps and binds a TagGridViewAdapter over the
	 * list. The adapter is returned so its selection can be read later.
	 */
	private TagGridViewAdapter initTags(int id, int columns, List<ArrayValueMetaData> list) {
		FlowGridView grid = (FlowGridView) findViewById(id);
		grid.setNumColumns(columns);
		grid.setIsGridView(true);
		grid.setColSpace(5);
		grid.setRowSpace(5);
		TagGridViewAdapter adapter = new TagGridViewAdapter(this, list);
		grid.setAdapter(adapter);
		return adapter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_BRAND && resultCode == RESULT_OK) {
			// The picker returns a map keyed by level name. A result other than RESULT_OK leaves
			// mBrand and the label as they were.
			HashMap<String, Object> map = (HashMap<String, Object>) data
					.getSerializableExtra(FilterConsts.FILTER_OBJECT);
			// the deepest level picked wins; none of them means no brand limit
			mBrand = (CarType) map.get("车型");
			if (mBrand == null) {
				mBrand = (CarType) map.get("车系列");
			}
			if (mBrand == null) {
				mBrand = (CarType) map.get("车品牌");
			}
			mBrandText.setText(mBrand == null ? "不限品牌 >" : mBrand.name + " >");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void finishWithFilter() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		StringBuilder key = new StringBuilder();
		if (mBrand != null) {
			// Brand parameters go into the same map as price and age.
			CarInfoUtil.setBrandParam(mBrand, param);
			key.append(mBrand.name).append(' ');
		}
		ArrayValueMetaData price = mPriceAdapter.getSelectedTag();
		// A tag with fewer than two values adds no price condition. An empty upper bound is sent
		// as "不限", so values {"20", ""} become {"20", "不限"}.
		if (price != null && price.value.length > 1) {
			// an open upper end is "不限", as the list's price title reads it
			param.put("价格", new String[] { price.value[0],
					TextUtils.isEmpty(price.value[1]) ? "不限" : price.value[1] });
			key.append(price.label).append(' ');
		}
		ArrayValueMetaData age = mAgeAdapter.getSelectedTag();
		// Unlike price, the age range is passed as the tag's own array, unchanged.
		if (age != null && age.value.length > 1) {
			param.put("年份", age.value);
			key.append(age.label);
		}
		EventInfo eventInfo = new EventInfo();
		// trim drops the trailing space left when brand or price was the last condition appended.
		// With nothing chosen, the key is empty.
		eventInfo.initInfo(TrackUtil.FILTER_ACCURATE, key.toString().trim(),
				NetworkUtil.getNetworkType(mContext));
		TrackInfo.getInstance().addEvent(eventInfo);

		Intent intent = new Intent();
		intent.putExtra(FilterConsts.FILTER_TYPE, 7);
		intent.putExtra(FilterConsts.FILTER_OBJECT, param);
		// The title is null when no brand was picked.
		intent.putExtra(FilterConsts.FILTER_TITLE, mBrand == null ? null : mBrand.name);
		intent.putExtra(FilterConsts.FILTER_KEY, key.toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}
}
