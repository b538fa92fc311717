/*
 * Shows a paged, pull-to-refresh list of wanted-car posts and rebuilds its request filters from
 * tab bar choices. Filter setters write into the shared paramMap. The Handler gets tab bar
 * messages, calls the matching setter, then refreshData, which resets paging and calls initData.
 * initData sends paramMap with from and size, and its callback merges the page into mListData as a
 * sliding window bounded by FROM_START and FROM_END. A separate server check sets canInsert, which
 * decides whether the post button opens the post screen.
 */
package com.jalsaria.cartier.ui.activity.purchase.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.PurchaseConnectionManager;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.activity.purchase.PurchasePostActivity;
import com.jalsaria.cartier.ui.activity.purchase.adapter.PurchaseListItemAdapter;
import com.jalsaria.cartier.ui.fragment.BaseFragment;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.PurchaseTabBarWidget;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PurchaseListFragment extends BaseFragment {

	public static final String PERSONAL_CAR = "1";
	public static final String HU_CAR = "2";
	public static final String NATIONAL_CAR = "3";

	/**
	 * Message code the Handler uses to dismiss the count popup; showCount sends it 2000 ms after
	 * showing the popup.
	 */
	public static final int HANDLER_AUTO_DISMISS = 0x0b;

	/**
	 * The refresh type decides how initData's callback merges a page: PREVIOUS prepends, NEXT_PAGE
	 * appends, and NEW or SORT replace the list.
	 */
	public static final int REFRESH_TYPE_NEW = 0x01;
	public static final int REFRESH_TYPE_NEXT_PAGE = 0x02;
	public static final int REFRESH_TYPE_SORT = 0x03;
	public static final int REFRESH_TYPE_PREVIOUS = 0x04;

	/**
	 * initData's callback copies this value when the request is made, so later changes don't alter
	 * how a response already in flight is merged.
	 */
	private int refreshType = REFRESH_TYPE_NEW;

	/**
	 * Once mListData grows past this, MAX_ITEM_NUMBER - SIZE (180) items are dropped from the end
	 * away from the newly loaded page.
	 */
	public static final int MAX_ITEM_NUMBER = 200;

	private String type;

	private TextView selectTextView;
	private View selectClearView;
	private View selectLayoutView;
	private PurchaseTabBarWidget tabBar;

	private PullToRefreshListView mRefreshListView;
	private PurchaseListItemAdapter mAdapter;
	/**
	 * The same list object is given to the adapter and passed again through setDataList after each
	 * merge.
	 */
	private LinkedList<WantedCarModel> mListData = new LinkedList<>();
	/**
	 * Shared by every filter setter and sent with each list request; initData also writes from and
	 * size into it.
	 */
	private HashMap<String, Object> paramMap = new HashMap<String, Object>();

	private LoadingDialog mLoadingDialog;

	/**
	 * Server offset just past the last item kept; 0 means nothing is loaded, and initData's
	 * callback then clears the list before merging.
	 */
	private int FROM_END = 0;
	/**
	 * Server offset of the first item kept in mListData.
	 */
	private int FROM_START = 0;

	/**
	 * Page size for every request.
	 */
	private int SIZE = 20;

	/**
	 * Static, so every instance shares it; showCount puts it in front of the result count.
	 */
	public static String searchKey;

	private PopupWindow countPopWindow;
	/**
	 * Starts true and is overwritten by getCanInsert's response.
	 */
	public boolean canInsert = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		type = getActivity().getIntent().getStringExtra("car_type");

		View view = inflater.inflate(R.layout.purchase_list_layout, null);
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.personal_car_list);
		selectLayoutView = view.findViewById(R.id.select_layout);
		selectTextView = (TextView) view.findViewById(R.id.select_content);

		selectClearView = view.findViewById(R.id.select_clear);
		selectClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelect();
			}
		});

		tabBar = (PurchaseTabBarWidget) view.findViewById(R.id.tab_bar);
		// The tab bar reports filter choices to the Handler below.
		tabBar.setHandler(handler);

		mAdapter = new PurchaseListItemAdapter(getActivity(), mListData);
		mRefreshListView.setAdapter(mAdapter);
		// The scroll listener passes every scroll event back to the list view.
		mRefreshListView.setOnScrollListener(mScrollListener);
		mRefreshListView.setOnLoadDataListener(mLoadDataListener);
		mRefreshListView.setOnRefreshDataListener(mRefreshListener);

		selectLayoutView.setVisibility(View.GONE);

		mLoadingDialog = LoadingDialog.getInstance(getActivity());

		view.findViewById(R.id.purchase_post_button).setOnClickListener(onClickListener);

		// Asked again each time the view is created, so the post button follows the latest server
		// answer.
		getCanInsert();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 接受tabBar发送的消息
	 *
	 * @param msg
	 */
	public void receiveMessage(Message msg) {
		tabBar.receiveMessage(msg);
	}

	/**
	 * 设置收车区域参数
	 *
	 * @param areaList
	 */
	public void setAreaParam(List<CityModel> areaList) {
		paramMap.put("收车区域", CarInfoUtil.getAreaValue(areaList));
	}


	/**
	 * Any successful response allows posting and any failure forbids it; until a reply comes,
	 * canInsert keeps its earlier value.
	 */
	public void getCanInsert(){
		PurchaseConnectionManager.canInsert(new CartierConnectionManager.HttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode,
								  org.apache.http.Header[] headers,
								  org.json.JSONObject obj) {
				Log.v("tinglog","success" + obj.toString());
				canInsert = true;
			}
			@Override
			public void onFailure(int statusCode,
								  org.apache.http.Header[] headers, Throwable throwable,
								  org.json.JSONObject json) {
				canInsert = false;
			}
		});
	}

	/**
	 * Requests size items from server offset from with the current filters. Example: after ten
	 * next pages the window is 0..200; one more page makes 220 items, so 180 are removed from the
	 * front, leaving 40 items with FROM_START 180 and FROM_END 220.
	 */
	private void initData(final int from, int size) {
		paramMap.put("from", from);
		paramMap.put("size", size);

		PurchaseConnectionManager.getAllPurchaseCarList(paramMap, new CartierConnectionManager.HttpResponseHandler() {

			private final int mrefreshType = refreshType;

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {

				if (obj != null) {
					try {
						JSONArray json = obj.getJSONArray("result");

						List<WantedCarModel> list = JacksonUtil.json2Obj(json.toString(), new TypeReference<List<WantedCarModel>>() {
						});
						// refreshData sets FROM_END to 0, so a fresh load starts from an empty
						// list whatever its type.
						if (FROM_END == 0) {
							// 清空原有数据
							mListData.clear();
						}

						// A previous page goes in front and becomes the new start; when trimming,
						// FROM_END drops by the same 180 that leave the tail.
						if (mrefreshType == REFRESH_TYPE_PREVIOUS) {
							mListData.addAll(0, list);
							FROM_START = from;
							if (mListData.size() > MAX_ITEM_NUMBER) {
								for (int i = 0; i < MAX_ITEM_NUMBER - SIZE; i++) {
									mListData.removeLast();
								}
								FROM_END -= (MAX_ITEM_NUMBER - SIZE);
							}
						} else if (mrefreshType == REFRESH_TYPE_NEXT_PAGE) {
							mListData.addAll(list);
							FROM_END += list.size();
							if (mListData.size() > MAX_ITEM_NUMBER) {
								for (int i = 0; i < MAX_ITEM_NUMBER - SIZE; i++) {
									mListData.removeFirst();
								}
								FROM_START += (MAX_ITEM_NUMBER - SIZE);
							}
						} else {
							mListData.clear();
							mListData.addAll(list);
							FROM_END = list.size();
							FROM_START = 0;
						}

						mAdapter.setDataList(mListData);

						Log.e("car_list", "CarInfoConnectionManager.getCarList from is " + FROM_START + "   " + FROM_END);

						// A page shorter than SIZE, including an empty one, means the server has
						// nothing past it, so the list view is told all data is loaded.
						if (list.size() >= SIZE) {
							mRefreshListView.getPartialData();
						} else {
							mRefreshListView.getAllData();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CartierApplication.getContext(), "请稍后尝试", Toast.LENGTH_SHORT).show();
						mRefreshListView.getAllData();
					}
					mLoadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				mLoadingDialog.dismiss();
				Toast.makeText(CartierApplication.getContext(), "请稍后尝试", Toast.LENGTH_SHORT).show();
				mRefreshListView.getAllData();
			}
		});

	}

	/**
	 * 显示刷新后的显示计数
	 *
	 * @param count
	 */
	private void showCount(int count) {

		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (countPopWindow != null) {
			countPopWindow.dismiss();
		}
		Log.i("log_ren", "refresh_type" + refreshType);

		if (refreshType == REFRESH_TYPE_NEXT_PAGE || refreshType == REFRESH_TYPE_SORT) {
			return;
		}

		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 获取toast布局
		View v = mInflater.inflate(R.layout.ui_toast_rect, null);

		// 设置toast信息
		TextView textView = (TextView) v.findViewById(android.R.id.message);

		// Example: count 35 with search key "x" shows the search phrase for "x" followed by the
		// text for 35 car sources.
		String toastText = "共找到" + count + "个车源";

		if (!TextUtils.isEmpty(searchKey)) {
			toastText = "搜索“" + searchKey + "”" + toastText;
		}

		textView.setText(toastText);

		if (countPopWindow == null) {
			// The popup is made once and reused, with only its content view swapped on later
			// calls.
			countPopWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		} else {
			countPopWindow.setContentView(v);
		}
		// Not focusable, so the popup does not take input focus from the screen below it.
		countPopWindow.setFocusable(false);

		if (selectLayoutView.getVisibility() == View.VISIBLE) {
			countPopWindow.showAsDropDown(selectLayoutView);
		} else {
			countPopWindow.showAsDropDown(tabBar);
		}
		// Removing a pending dismiss first restarts the 2-second timer on each call.
		handler.removeMessages(HANDLER_AUTO_DISMISS);
		handler.sendEmptyMessageDelayed(HANDLER_AUTO_DISMISS, 2000);
	}

	/**
	 * Resets tab titles 1, 3 and 4, drops every filter and the search key, and reloads from offset
	 * 0.
	 */
	private void clearSelect() {
		selectLayoutView.setVisibility(View.GONE);
		tabBar.setTitleByType(1, "不限", false);
		tabBar.setTitleByType(3, "不限", false);
		tabBar.setTitleByType(4, "默认排序", false);

		paramMap.clear();
		searchKey = "";

		refreshType = REFRESH_TYPE_NEW;
		refreshData();
	}

	/**
	 * The key fills the summary row, which is visible only when the key is non-empty; price and
	 * brand go into tab titles, with the brand split into at most 2 lines of 5 characters. The
	 * sort tab title is reset every time.
	 */
	public void showSelectLayout(String key, String price, String brand) {

		if (!TextUtils.isEmpty(key)) {
			selectLayoutView.setVisibility(View.VISIBLE);
			selectTextView.setText("已选条件:" + key);
		} else {
			selectTextView.setText("已选条件:");
			selectLayoutView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(price)) {
			tabBar.setTitleByType(1, price, true);
		} else {
			tabBar.setTitleByType(1, "价格", false);
		}

		if (!TextUtils.isEmpty(brand)) {
			String s = cutStringIntoLines(brand, 2, 5);
			tabBar.setTitleByType(3, s, true);
		} else {
			tabBar.setTitleByType(3, "品牌", false);
		}
		tabBar.setTitleByType(4, "默认排序", false);
	}

	public void hideSelectLayout() {
		showSelectLayout(null, null, null);
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		mLoadingDialog.show();
		FROM_START = 0;
		FROM_END = 0;
		mListData.clear();
		initData(FROM_END, SIZE);
	}

	/**
	 * A price filter is applied only when it holds at least two values; anything shorter removes
	 * the filter.
	 */
	public void setPiceParam(ArrayValueMetaData price) {

		if (price.value != null && price.value.length > 1) {
			paramMap.put("收车价格", price.value);

			TrackInfo trackInfo = TrackInfo.getInstance();
			EventInfo eventInfo = new EventInfo();
			eventInfo.initInfo("Filterprice", price.label, NetworkUtil.getNetworkType(getActivity()));
			trackInfo.addEvent(eventInfo);
		} else {
			paramMap.remove("收车价格");
		}
	}

	public void setBrandParam(CarType carType) {
		CarInfoUtil.setBrandParam(carType, paramMap);
	}

	/**
	 * Only indices 1 to 4 produce a tracking event; -1 removes sorting, and any other index is
	 * still passed to FilterConsts.getSortValue.
	 */
	public void setSortParam(int index) {

		TrackInfo trackInfo = TrackInfo.getInstance();
		EventInfo eventInfo = new EventInfo();

		String key = null;
		switch (index) {
			case 1: {
				key = "Filterarrangement_1";
				break;
			}
			case 2: {
				key = "Filterarrangement_2";
				break;
			}
			case 3: {
				key = "Filterarrangement_3";
				break;
			}
			case 4: {
				key = "Filterarrangement_4";
				break;
			}
		}
		if (key != null) {
			eventInfo.initInfo(key, null, NetworkUtil.getNetworkType(getActivity()));
			trackInfo.addEvent(eventInfo);
		}
		if (index != -1) {
			paramMap.put("sort", FilterConsts.getSortValue(index));
		} else {
			paramMap.remove("sort");
		}
	}

	/**
	 * A non-empty key replaces all other filters, since paramMap is cleared, and hides the filter
	 * summary; an empty or null key removes only the query.
	 */
	public void setSearchKey(String key) {
		if (!TextUtils.isEmpty(key)) {
			paramMap.clear();
			searchKey = key;
			paramMap.put("query", searchKey);
			hideSelectLayout();

			EventInfo eventInfo = new EventInfo();
			eventInfo.initInfo("Search", key, NetworkUtil.getNetworkType(getActivity()));
			TrackInfo trackInfo = TrackInfo.getInstance();
			trackInfo.addEvent(eventInfo);

		} else {
			searchKey = null;
			paramMap.remove("query");
		}
	}

	/**
	 * Loads the page after FROM_END; with nothing loaded it counts as NEW, so the page replaces
	 * the list.
	 */
	private PullToRefreshListView.OnLoadDataListener mLoadDataListener = new PullToRefreshListView.OnLoadDataListener() {

		@Override
		public void onLoadData() {
			if (FROM_END != 0) {
				refreshType = REFRESH_TYPE_NEXT_PAGE;
			} else {
				refreshType = REFRESH_TYPE_NEW;
			}
			initData(FROM_END, SIZE);
		}
	};

	private PullToRefreshListView.OnRefreshDataListener mRefreshListener = new PullToRefreshListView.OnRefreshDataListener() {

		@Override
		public void onRefreshData() {
			// At FROM_START 0 this reloads the first page as a NEW refresh.
			refreshType = REFRESH_TYPE_NEW;
			// Pulling down while the window does not start at 0 loads the page before it instead
			// of starting over. The start is clamped at 0, so 180 asks from 160, and 10 from 0
			// for offsets 0..20. FROM_START moves there once that page has come.
			int from = FROM_START;
			if (FROM_START != 0) {
				from = (FROM_START - SIZE >= 0) ? (FROM_START - SIZE) : 0;
				refreshType = REFRESH_TYPE_PREVIOUS;
			}
			initData(from, SIZE);
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mRefreshListView.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			mRefreshListView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	/**
	 * Opens the post screen only while canInsert is true; otherwise a toast says only one wanted
	 * post is allowed per day.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(canInsert) {
				Intent purchasePost = new Intent(getActivity(), PurchasePostActivity.class);
				getActivity().startActivity(purchasePost);
			}else {
				WinToast.toast(getActivity(), "每天只限发布1条求购信息");
			}
		}
	};


	/**
	 * Each filter message updates paramMap and reloads from offset 0. MSG_AREA carries no payload
	 * and reloads with whatever setAreaParam last stored. MSG_SORT uses SORT, so showCount shows
	 * no popup for it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FilterConsts.MSG_BRAND: {
					CarType carType = (CarType) msg.obj;

					setBrandParam(carType);

					refreshType = REFRESH_TYPE_NEW;
					refreshData();
					break;
				}
				case FilterConsts.MSG_AREA: {

					refreshType = REFRESH_TYPE_NEW;
					refreshData();
					break;
				}
				case FilterConsts.MSG_SORT: {
					int index = (Integer) msg.obj;

					setSortParam(index);
					refreshType = REFRESH_TYPE_SORT;
					refreshData();
					break;
				}
				case FilterConsts.MSG_PRICE: {
					ArrayValueMetaData price = (ArrayValueMetaData) msg.obj;

					setPiceParam(price);
					refreshType = REFRESH_TYPE_NEW;
					refreshData();
					break;
				}
				case FilterConsts.MSG_KEY: {
					String key = (String) msg.obj;

					setSearchKey(key);
					refreshType = REFRESH_TYPE_NEW;
					refreshData();
					break;
				}
				case HANDLER_AUTO_DISMISS:
					// The popup is null until showCount first shows it, so a failed dismiss is
					// caught and logged.
					try {
						countPopWindow.dismiss();
					} catch (Exception e) {
						Log.e("error", "countPopWindow Not show so cannot cancel");
					}
					break;

			}
		}
	};

	/**
	 * 关闭当前弹出的 dialog
	 */
	@Override
	public void onDestroy() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		// Dropping the pending dismiss keeps the Handler from reaching the popup after the
		// fragment is gone.
		handler.removeMessages(HANDLER_AUTO_DISMISS);
		if (countPopWindow != null) {
			countPopWindow.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 将源字符串按照每行长度分为多行。
	 *
	 * @param origin
	 *            : 源字符串
	 * @param maxLine
	 *            : 最多分为多少行
	 * @param maxLineLength
	 *            : 每行最长多少个字符
	 * @return
	 */
	private String cutStringIntoLines(String origin, int maxLine,
									  int maxLineLength) {
		String result = "";
		if (maxLine <= 0) {
			result = "";
		} else if (!TextUtils.isEmpty(origin)
				&& origin.length() > maxLineLength) {
			int originLength = origin.length();
			// Text beyond maxLine full lines is dropped before splitting.
			if (originLength > maxLine * maxLineLength) {
				origin = origin.substring(0, maxLine * maxLineLength);
			}
			int lineCount = 1;

			if (originLength % maxLineLength == 0) {
				lineCount = originLength / maxLineLength;
			} else {
				lineCount = (maxLineLength / maxLineLength) + 1;
			}

			// The line count is capped at maxLine.
			lineCount = (lineCount > maxLine) ? maxLine : lineCount;

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < lineCount - 1; i++) {
				buffer.append(origin.substring(0, maxLineLength));
				buffer.append('\n');
			}
			buffer.append(origin.substring(maxLineLength));
			result = buffer.toString();
		} else {
			result = origin;
		}
		return result;
	}

}
