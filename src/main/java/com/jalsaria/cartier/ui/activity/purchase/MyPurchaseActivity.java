/*
 * Lists the user's own purchase requests in a pull-to-refresh list and lets the user delete them
 * or post a new one. A refresh resets offset to 0 and reloads, while load-more fetches the next
 * page from the current offset. Each response either replaces or extends mCollectedCarList, the
 * list the adapter shows. On creation the screen asks the server whether posting is allowed and
 * stores the answer in canInsert, which the right action-bar button checks. Deletions arrive as
 * handler messages from the adapter, are sent to the server, and on success the entry with that id
 * is removed from the list.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.PurchaseConnectionManager;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.activity.purchase.adapter.MyPurchaseListItemAdapter;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPurchaseActivity extends BaseActivity {

	PullToRefreshListView mCarListView;
	MyPurchaseListItemAdapter mAdapter;
	/**
	 * This list is shared with the adapter. It is cleared when a page is loaded at offset 0 and
	 * added to otherwise.
	 */
	private List<WantedCarModel> mCollectedCarList = new ArrayList<>();
	/**
	 * Counts the entries the server has returned so far, which can be more than the number of
	 * entries kept in the list.
	 */
	private int offset = 0;
	private int SIZE = 20;

	final String title = "我的求购";
	final String rightText = "发布求购";

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// canInsert starts as true, so the button opens the post screen until the server's
			// answer arrives. Only a failed check turns it off.
			if (canInsert) {
				Intent intent = new Intent(mContext, PurchasePostActivity.class);
				mContext.startActivity(intent);
			} else {
				WinToast.toast(mContext, "每天只限发布1条求购信息");
			}
			//check canInsert
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collected_carlist_layout);
		ActionbarUtil.init(this, ActionbarUtil.STANDARD);
		ActionbarUtil.setTitle(this, title);
		ActionbarUtil.setButtonRightText(this, rightText);
		ActionbarUtil.setButtonRightListener(this, onClickListener);
		DialogUtil.init(this);
		initView();

		getCanInsert();
	}

	/**
	 * Set by getCanInsert: any successful response sets it to true, and any failure sets it to
	 * false.
	 */
	private boolean canInsert = true;

	public void getCanInsert() {
		PurchaseConnectionManager.canInsert(new CartierConnectionManager.HttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				Log.v("tinglog", "success" + obj.toString());
				// The response body is only logged; a successful response alone allows posting.
				canInsert = true;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				canInsert = false;
			}

		});
	}

	private PullToRefreshListView.OnLoadDataListener mLoadListener = new PullToRefreshListView.OnLoadDataListener() {

		@Override
		public void onLoadData() {
			// Loads the next page from the current offset, so the new entries are added after the
			// ones already shown.
			initData();
		}
	};

	private PullToRefreshListView.OnRefreshDataListener mRefreshListener = new PullToRefreshListView.OnRefreshDataListener() {

		@Override
		public void onRefreshData() {
			// Resetting the offset makes the response handler clear the list before it adds the
			// first page.
			offset = 0;
			initData();
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mCarListView.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mCarListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	private void initView() {
		mCarListView = (PullToRefreshListView) findViewById(R.id.collected_car_list);
		mAdapter = new MyPurchaseListItemAdapter(this, mCollectedCarList);
		mCarListView.setOnLoadDataListener(mLoadListener);
		mCarListView.setOnScrollListener(mOnScrollListener);
		mCarListView.setNodataImageResource(R.drawable.purchase_none);
		mCarListView.setNoDataMessage("您还没有发布过求购信息\n点击右上角\"发布");
		mCarListView.setOnRefreshDataListener(mRefreshListener);
		mCarListView.setAdapter(mAdapter);
		// The adapter reports a delete by sending MSG_DELETE_PURCHASE with the entry's id as a
		// String in msg.obj.
		mAdapter.setDeleteItemHandler(handler);

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// delete request from the list adapter
			if (msg.what == FilterConsts.MSG_DELETE_PURCHASE) {
				
				// The loading dialog is shown only if it is not already showing, so two quick
				// deletes share one dialog.
				if(!mLoadingDialog.isShowing())
					mLoadingDialog.show();
				
				final String id = (String) msg.obj;
				HashMap<String, Object> map = new HashMap<>();
				map.put("id", id);
				PurchaseConnectionManager.delete(map, new CartierConnectionManager.HttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
						// Searches the list for the id. If no entry matches, i ends equal to the
						// size (for example 3 for three entries) and nothing is removed, but the
						// success toast is still shown.
						int i = 0;
						for(WantedCarModel car : mCollectedCarList){
							if(car.getId().equals(id))
								break;
							++i;
								
						}
						if(i < mCollectedCarList.size()){
							mCollectedCarList.remove(i);
							mAdapter.setDataList(mCollectedCarList);
							
						}
						Toast.makeText(MyPurchaseActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						Log.i("log_request_successed", "delete purchase fail: Headers: " + headers.toString() + "\njson: " + obj.toString());
						
						// The dialog is dismissed on both success and failure, so it never stays
						// open after the server answers.
						if(mLoadingDialog != null && mLoadingDialog.isShowing())
							mLoadingDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
						Toast.makeText(MyPurchaseActivity.this, "删除失败 " + json.optString("message"), Toast.LENGTH_SHORT).show();
						Log.i("log_request_failed", "delete purchase fail: Headers: " + headers.toString() + "\njson: " + json.toString());
						
						if(mLoadingDialog != null && mLoadingDialog.isShowing())
							mLoadingDialog.dismiss();
					}
				});
			}

			super.handleMessage(msg);
		};
	};

	private void initData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("from", 0);
		paramMap.put("size", 30);
		// The request sends offset and SIZE (20).
		PurchaseConnectionManager.getMyPurchaseCarList(offset, SIZE, new CartierConnectionManager.HttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				try {
					if (null != obj) {
						JSONArray json = obj.getJSONArray("result");
						Log.i("log_ren", "receive my purchase:"+json.toString());
						List<WantedCarModel> list = JacksonUtil.json2Obj(json.toString(), new TypeReference<List<WantedCarModel>>() {
						});
						List<WantedCarModel> real = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							// Only entries whose categoryId is "ershouqiche" are kept; the rest
							// are dropped.
							if(list.get(i).categoryId.equals("ershouqiche")){
								real.add(list.get(i));								
							}
						}
						// Offset 0 means a first page or a refresh, so the old entries are
						// replaced rather than added to.
						if (offset == 0) {
							if (mCollectedCarList != null)
								mCollectedCarList.clear();
							else
								mCollectedCarList = new ArrayList<>();
						}
						mCollectedCarList.addAll(real);
						mAdapter.setDataList(mCollectedCarList);
						// The offset grows by the count the server returned, not by the kept
						// count. For example, if 20 are returned and 15 are kept, the offset
						// grows by 20.
						offset += list.size();
						// Only a full page of SIZE (20) returned entries marks the list as having
						// more, however many of them are kept.
						if (list.size() == SIZE) {
							mCarListView.getPartialData();
						} else {
							mCarListView.getAllData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If the result cannot be parsed, the list is marked as complete so it stops
					// asking for more.
					mCarListView.getAllData();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				// A failed request also marks the list as complete.
				mCarListView.getAllData();
			}
		});
	}

}
