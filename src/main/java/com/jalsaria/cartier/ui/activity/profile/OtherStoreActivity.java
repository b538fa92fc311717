/*
 * Shows another user's store: the profile passed in the intent fills the title, name and avatar,
 * and the list below holds that user's second-hand cars on sale. Cars are fetched only when the
 * pull-to-refresh list calls its load or refresh listener. Both listeners go through
 * initCollectData, which sends the shared request map with the current offset and appends the
 * parsed cars to mCollectedCarList. Refresh resets the offset and the list together. After each
 * response the count label is updated and the list view is told whether more data may follow.
 */
package com.jalsaria.cartier.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.car.CarDetailActivity;
import com.jalsaria.cartier.ui.adapter.CarListItemAdapter;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.RoundImageView;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 其他人商家店铺
 */
public class OtherStoreActivity extends BaseActivity {
	/**
	 * Backing list shared with mAdapter; replies append to it and refresh clears it, so it holds
	 * every car loaded since the last refresh.
	 */
	private List<SecondCarModel> mCollectedCarList = new ArrayList<SecondCarModel>();
	private TextView mChushouCountText;
	private TextView mUserName;
	public static final String PROFILE = "profile";
	private PullToRefreshListView mListDataView;
	private CarListItemAdapter mAdapter;
	private RoundImageView mProfileAvater;
	/**
	 * Index of the next car to request; it grows by the size of each page received, e.g. 0 becomes
	 * 20 after a 20-car reply.
	 */
	private int offset = 0;
	/**
	 * Page size sent as "size"; a reply shorter than this marks the list as fully loaded.
	 */
	private int SIZE = 100000;
	/**
	 * Request parameters reused across calls: from, size and category are overwritten each time,
	 * and userId keeps the value from the last call that had a profile.
	 */
	private HashMap<String, Object> mapInSale = new HashMap<String, Object>();
	private Profile mProfile = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_store_layout);
		ActionbarUtil.init(this, 3);
		// Null when the starter sent no profile; the fallback title is then used and no userId is
		// sent.
		mProfile = (Profile) getIntent().getSerializableExtra(PROFILE);
		if(mProfile != null){
			ActionbarUtil.setTitle(this, mProfile.name);
		}else{
			ActionbarUtil.setTitle(this, "他人商家店铺");
		}
		initView();
	}

	private void initView() {
		mProfileAvater = (RoundImageView) findViewById(R.id.profile_avater);
		mUserName = (TextView) findViewById(R.id.user_name);
		mChushouCountText = (TextView) findViewById(R.id.in_sale_count);

		mListDataView = (PullToRefreshListView) findViewById(R.id.user_store_data_list);

		mAdapter = new CarListItemAdapter(OtherStoreActivity.this,
				mCollectedCarList);
		mListDataView.setAdapter(mAdapter);
		mListDataView.setOnLoadDataListener(mLoadDataListener);
		mListDataView.setOnRefreshDataListener(mRefreshListener);
		mListDataView.setOnScrollListener(mScrollListener);
		mListDataView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OtherStoreActivity.this,
						CarDetailActivity.class);

				// Position 0 opens nothing; other rows map to adapter index position - 1, so
				// position 3 opens the car at index 2.
				if (position != 0) {
					intent.putExtra("car_detail_infor",
							(Serializable) mAdapter.getDataList().get(
									position - 1));
					startActivity(intent);
				}

			}
		});
		initData();
	}

	private void initData() {
		if (null != mProfile) {
			mUserName.setText(mProfile.name);
			if (null != mProfile.image && mProfile.image.size() > 0) {
				// The avatar URL is the first image's square_180 URL with "180x180" replaced by
				// "bd"; with no images the default drawable is set as the background.
				ImageLoader.getInstance().displayImage(
						mProfile.image.get(0).square_180.replace("180x180", "bd"),
						mProfileAvater);
			} else {
				mProfileAvater.setBackgroundResource(R.drawable.default_image);
			}
		}

	}

	private PullToRefreshListView.OnLoadDataListener mLoadDataListener = new PullToRefreshListView.OnLoadDataListener() {

		@Override
		public void onLoadData() {
			initCollectData();
		}
	};

	private PullToRefreshListView.OnRefreshDataListener mRefreshListener = new PullToRefreshListView.OnRefreshDataListener() {

		@Override
		public void onRefreshData() {
			// Reset before loading so the reply fills an empty list from index 0 instead of being
			// appended after the old rows.
			offset = 0;
			mCollectedCarList.clear();
			initCollectData();
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mListDataView.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mListDataView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private void initCollectData() {
		mapInSale.put("from", offset);
		mapInSale.put("size", SIZE);
		mapInSale.put("categoryEnglishName", "ershouqiche");
		if (mProfile != null) {
			// String.replace drops every "u", so an id of "u123" is sent as "123".
			mapInSale.put("userId", mProfile.id.replace("u", ""));
		}
		mLoadingDialog.setText("正在刷新");
		mLoadingDialog.show();
		ProfileConnectionManager.getInSaleCarList(mapInSale,
				new CartierConnectionManager.HttpResponseHandler() {

					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject obj) {
						if (null != obj) {
							try {
								if (mLoadingDialog != null) {
									mLoadingDialog.dismiss();
								}
								JSONArray json = obj.getJSONArray("result");
								List<SecondCarModel> list = JacksonUtil.json2Obj(
										json.toString(),
										new TypeReference<List<SecondCarModel>>() {
										});
								mCollectedCarList.addAll(list);

								// Passes the same list object again so the adapter redraws with
								// the appended cars.
								mAdapter.setDataList(mCollectedCarList);
								mChushouCountText.setText(String
										.valueOf(mCollectedCarList.size()) + "辆");
								// Example: 20 cars returned at offset 0 gives offset 20, and since
								// 20 < SIZE the list is told all data has arrived.
								offset += list.size();
								if (list.size() < SIZE) {
									mListDataView.getAllData();
								} else {
									mListDataView.getPartialData();
								}
							} catch (JSONException e) {
								// A missing or non-array "result" ends loading as complete; the
								// dialog was already dismissed above.
								e.printStackTrace();
								mListDataView.getAllData();
							}
						} else {
							if (mLoadingDialog != null) {
								mLoadingDialog.dismiss();
							}
							mListDataView.getAllData();
						}
					}

					public void onFailure(int arg0,
							org.apache.http.Header[] arg1, Throwable arg2,
							org.json.JSONObject arg3) {
						Toast.makeText(OtherStoreActivity.this, "稍后再试", Toast.LENGTH_SHORT).show();
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						// Failure marks the list complete, the same as an empty reply.
						mListDataView.getAllData();
					}
				});
	}
}
