/*
 * Lists the user's collected cars in a pull-to-refresh list that loads pages from the server. The
 * load listener fetches the page at the current offset, and the refresh listener first resets
 * offset to 0. The response handler keeps only second-hand-car entries, replaces the list when
 * offset is 0 and appends otherwise. It then tells the list view whether more data may follow.
 * Tapping a row opens that car's detail screen.
 */
package com.jalsaria.cartier.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.car.CarDetailActivity;
import com.jalsaria.cartier.ui.adapter.CarListItemAdapter;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectedCarListActivity extends BaseActivity {

	PullToRefreshListView mCarListView;
	CarListItemAdapter mAdapter;
	private List<SecondCarModel> mCollectedCarList = new ArrayList<SecondCarModel>();

	/**
	 * offset counts the entries the server returned, kept or not.
	 */
	private int offset = 0;
	/**
	 * Page size sent to the server; a reply of exactly this many entries is taken to mean more
	 * pages may exist.
	 */
	private int SIZE = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collected_carlist_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this,
				getString(R.string.main_activity_my_collection));
		initView();
	}

	private void initView() {
		mCarListView = (PullToRefreshListView) findViewById(R.id.collected_car_list);
		mAdapter = new CarListItemAdapter(this, mCollectedCarList);
		mCarListView.setOnLoadDataListener(mLoadListener);
		mCarListView.setOnScrollListener(mOnScrollListener);
		mCarListView.setOnRefreshDataListener(mRefreshListener);
		mCarListView.setAdapter(mAdapter);
		mCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and positions past the data are ignored; position p maps to entry
				// p-1, so position 1 opens the first car.
				if (position != 0
						&& position <= mCollectedCarList.size()) {
					Intent intent = new Intent(
							MyCollectedCarListActivity.this,
							CarDetailActivity.class);
					intent.putExtra(
							"car_detail_infor",
							(Serializable) mCollectedCarList
									.get(position - 1));
					MyCollectedCarListActivity.this
							.startActivity(intent);
				}
			}

		});
	}

	private void initData() {
		ProfileConnectionManager.getCollectedCarList(offset, SIZE,
				new CartierConnectionManager.HttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						if (obj != null) {

							try {
								JSONArray json = obj.getJSONArray("result");
								List<SecondCarModel> list = JacksonUtil.json2Obj(
										json.toString(),
										new TypeReference<List<SecondCarModel>>() {
										});
								List<SecondCarModel> real = new ArrayList<SecondCarModel>();
								for (int i = 0; i < list.size(); i++) {
									// Only entries whose categoryId is "ershouqiche" are shown;
									// the rest are dropped but still count toward offset.
									if (list.get(i).categoryId.equals("ershouqiche")) {
										real.add(list.get(i));
									}
								}
								// A zero offset means a first load or a refresh, so old rows are
								// cleared before the new page is added.
								if (offset == 0) {
									if (mCollectedCarList != null) {
										mCollectedCarList.clear();
									} else {
										mCollectedCarList = new ArrayList<SecondCarModel>();
									}

								}
								mCollectedCarList.addAll(real);
								mAdapter.setDataList(mCollectedCarList);
								// offset advances by the raw server count, not the kept count; for
								// example a 20-entry reply with 15 kept moves offset from 0 to 20
								// and shows 15 rows.
								offset += list.size();

								// Paging continues while the server returns full pages.
								if (list.size() == SIZE) {
									// A full page keeps paging open; a shorter page, such as 7
									// entries, marks the list as fully loaded.
									mCarListView.getPartialData();
								} else {
									mCarListView.getAllData();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						// A failed request also marks all data as loaded, which ends paging until
						// the next refresh.
						mCarListView.getAllData();
					}
				});
	}

	private PullToRefreshListView.OnLoadDataListener mLoadListener = new PullToRefreshListView.OnLoadDataListener() {
		public void onLoadData() {
			initData();
		}
	};

	private PullToRefreshListView.OnRefreshDataListener mRefreshListener = new PullToRefreshListView.OnRefreshDataListener() {
		public void onRefreshData() {
			// Resetting offset before the request makes the response handler clear the old rows.
			offset = 0;
			initData();
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Scroll events are passed on to the list view's own handlers, which drive its pull
			// and load behaviour.
			mCarListView.onScrollStateChanged(view, scrollState);
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mCarListView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};
}
