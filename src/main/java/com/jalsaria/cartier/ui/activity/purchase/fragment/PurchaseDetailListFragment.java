/*
 * Shows a paged, pull-to-refresh list of car ads related to one wanted-car entry and lets the user
 * narrow it by area, price, brand and sort order. setRelativeCar has to be called before any load,
 * because each request and the area limit read that entry's id and wanted area. Filter setters and
 * the tab bar's handler messages write into the shared paramMap. refreshData and the list's load
 * and refresh listeners then call initData, which sends that map and appends the parsed results to
 * mListData. FROM holds the next page offset, and requestSeq lets only the latest request's reply
 * change the list.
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
import android.widget.AdapterView;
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
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.activity.car.CarDetailActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.activity.purchase.PurchasePostActivity;
import com.jalsaria.cartier.ui.adapter.CarListItemAdapter;
import com.jalsaria.cartier.ui.fragment.BaseFragment;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.PurchaseTabBarWidget;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PurchaseDetailListFragment extends BaseFragment {
	/**
	 * Message code that closes the count popup, posted with a 2000 ms delay by showCount.
	 */
	public static final int HANDLER_AUTO_DISMISS = 11;

	private PullToRefreshListView mRefreshListView;
	private CarListItemAdapter mAdapter;
	/**
	 * The adapter is built on this same list instance, so clearing or adding here changes what it
	 * holds.
	 */
	private List<SecondCarModel> mListData = new ArrayList<SecondCarModel>();
	private LoadingDialog mLoadingDialog;
	/**
	 * Request parameters shared by every load; the id, from and size keys are written again on
	 * each initData call, while filter keys stay until removed or cleared.
	 */
	private HashMap<String, Object> paramMap = new HashMap<String, Object>();

	/**
	 * Offset of the next page: it goes back to 0 on refresh and grows by the number of items each
	 * successful reply returns.
	 */
	private int FROM = 0;
	private int SIZE = 20;
	/**
	 * Goes up by one per request; a reply whose captured seq no longer matches is dropped, so a
	 * slow old page cannot mix into a newer list.
	 */
	private int requestSeq = 0;

	private PurchaseTabBarWidget tabBar;
	private CityModel[] areaSelect;
	private View selectLayoutView;
	private View selectClearView;
	private TextView selectTextView;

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
		tabBar.setType(1);
		// The tab bar reports sort choices back through this fragment's handler as
		// FilterConsts.MSG_SORT messages.
		tabBar.setHandler(handler);

		mAdapter = new CarListItemAdapter(getActivity(), mListData);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.setOnScrollListener(mScrollListener);
		mRefreshListView.setOnLoadDataListener(mLoadDataListener);
		mRefreshListView.setOnRefreshDataListener(mRefreshListener);
		mRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(
							AdapterView<?> parent, View view, int position,
							long id) {
						Intent intent = new Intent(getActivity(),
								CarDetailActivity.class);
						// Row 0 is not a data row, so it is ignored, and every other row maps to
						// the entry at position - 1.
						if (position == 0 || mListData == null
								|| mListData.size() == 0) {
							return;
						}
						intent.putExtra("fromRegion", "Wanted");
						intent.putExtra("car_detail_infor",
								(Serializable) mListData.get(position - 1));
						startActivity(intent);
					}
				});

		// The post button is hidden here, so its click listener below only matters if something
		// shows it again.
		view.findViewById(R.id.purchase_post_button).setVisibility(View.GONE);
		selectLayoutView.setVisibility(View.GONE);
		mLoadingDialog = LoadingDialog.getInstance(getActivity());
		view.findViewById(R.id.purchase_post_button).setOnClickListener(
				onClickListener);
		initView();
		return view;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PurchasePostActivity.class);
			getActivity().startActivity(intent);
		}
	};

	/**
	 * Puts the wanted car's area into the tab bar as both the limit and the current choice; it
	 * does nothing until setRelativeCar has run.
	 */
	private void initView() {
		if (wantedCar != null)
			tabBar.setAreaLimit(wantedCar.wantedArea, wantedCar.wantedArea, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};

	/**
	 * Sends one page request with the current filters. wantedCar must be non-null here, since its
	 * id is read without a check.
	 */
	private void initData(int from, int size) {
		Log.e("car_list", "init data from is " + FROM);
		final int seq = ++requestSeq;
		paramMap.put("id", wantedCar.id);
		paramMap.put("from", String.valueOf(from));
		paramMap.put("size", String.valueOf(size));
		if (areaSelect != null) {
			// Set only once an area has been picked; clearSelect empties the map, yet the area
			// comes back on the next call while areaSelect is non-null.
			paramMap.put("area", CarInfoUtil.getAreaValue(areaSelect));
		}
		PurchaseConnectionManager.getRelatedAds(paramMap,
				new CartierConnectionManager.HttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						if (seq != requestSeq) {
							return;
						}
						if (obj != null) {
							try {
								JSONArray json = obj.getJSONArray("result");
								List<SecondCarModel> list = JacksonUtil
										.json2Obj(
												json.toString(),
												new TypeReference<List<SecondCarModel>>() {
												});
								// An offset of 0 means a fresh list, so old rows are dropped
								// before the new page is added.
								if (FROM == 0) {
									mListData.clear();
								}
								mListData.addAll(list);
								mAdapter.setDataList(mListData);
								FROM += list.size();
								Log.e("car_list",
										"CarInfoConnectionManager.getCarList from is "
												+ FROM);

								// A full page (20 or more items) means more may follow, so paging
								// stays on; a shorter page, for example 7 items, marks the list as
								// complete.
								if (list.size() >= SIZE) {
									mRefreshListView.getPartialData();
								} else {
									mRefreshListView.getAllData();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(CartierApplication.getContext(),
										"请稍后尝试", Toast.LENGTH_SHORT).show();
								// A malformed reply also ends paging, so the list does not keep
								// asking for a page it cannot parse.
								mRefreshListView.getAllData();
							}
							mLoadingDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						if (seq != requestSeq) {
							return;
						}
						mLoadingDialog.dismiss();
						Toast.makeText(CartierApplication.getContext(),
								"请稍后尝试", Toast.LENGTH_SHORT).show();
						mRefreshListView.getAllData();
					}
				});
	}

	/**
	 * Read only by showCount: the count popup appears only for REFRESH_TYPE_NEW, not for next-page
	 * or sort loads.
	 */
	private int refreshType = 1;
	public static final int REFRESH_TYPE_NEW = 1;
	public static final int REFRESH_TYPE_NEXT_PAGE = REFRESH_TYPE_NEW + 1;
	public static final int REFRESH_TYPE_SORT = REFRESH_TYPE_NEW + 2;

	private PopupWindow countPopWindow;

	public static String searchKey;

	/**
	 * Shows a popup with the found count under the filter bar, or under the tab bar when that bar
	 * is hidden. It reuses one PopupWindow, swapping its content, and sets up an auto-dismiss.
	 */
	private void showCount(int count) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (countPopWindow != null) {
			countPopWindow.dismiss();
		}
		Log.i("log_ren", "refresh_type" + refreshType);
		if (refreshType == REFRESH_TYPE_NEXT_PAGE
				|| refreshType == REFRESH_TYPE_SORT) {

		} else {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View v  = inflater.inflate(R.layout.ui_toast_rect, null);
			TextView textView = (TextView) v.findViewById(android.R.id.message);
			String toastText = "共找到" + (count) + "个车源";
			if (!TextUtils.isEmpty(searchKey)) {
				// A non-empty search key is put in front of the count, so the text names what was
				// searched.
				toastText = "搜索“" + searchKey + "”" + toastText;
			}
			textView.setText(toastText);

			if (countPopWindow == null) {
				countPopWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
			} else {
				countPopWindow.setContentView(v);
			}
			countPopWindow.setFocusable(false);

			if (selectLayoutView.getVisibility() == View.VISIBLE) {
				countPopWindow.showAsDropDown(selectLayoutView);
			} else {
				countPopWindow.showAsDropDown(tabBar);
			}
			// Any pending dismiss is removed first, so each popup stays up the full 2000 ms from
			// its own showing.
			handler.removeMessages(HANDLER_AUTO_DISMISS);
			handler.sendEmptyMessageDelayed(HANDLER_AUTO_DISMISS, 2000);
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FilterConsts.MSG_SORT:
				// msg.obj must be an Integer sort position; the sort is applied and the list
				// reloaded from offset 0.
				int position = (Integer) msg.obj;
				setSortParam(position);
				refreshType = REFRESH_TYPE_SORT;
				refreshData();
				break;
			case HANDLER_AUTO_DISMISS:

				// The popup may be null or already gone by the time this runs, so any exception is
				// only logged.
				try {
					countPopWindow.dismiss();
				} catch (Exception e) {
					Log.e("error", "countPopWindow Not show so cannot cancel");
				}

				break;
			default:
			}
		}

	};

	private WantedCarModel wantedCar;

	private String type;

	public void setRelativeCar(WantedCarModel car) {
		this.wantedCar = car;
	}

	/**
	 * Resets the tab titles and empties paramMap, which drops the price, brand and sort filters,
	 * then reloads from the first page.
	 */
	private void clearSelect() {
		selectLayoutView.setVisibility(View.GONE);
		tabBar.setTitleByType(1, "不限", false);
		tabBar.setTitleByType(3, "不限", false);
		tabBar.setTitleByType(4, "默认排序", false);

		paramMap.clear();
		searchKey = "";
		refreshData();
	}

	/**
	 * An empty key hides the filter bar; empty price or brand puts back the default tab titles,
	 * and the sort tab is always reset.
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
			// Brand text is cut to at most 2 lines of 5 characters so it fits the tab.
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
	 * Shows the loading dialog, which initData's reply handlers dismiss, then clears rows and
	 * loads from offset 0.
	 */
	public void refreshData() {
		mLoadingDialog.show();
		FROM = 0;
		mListData.clear();
		initData(FROM, SIZE);
	}

	private PullToRefreshListView.OnLoadDataListener mLoadDataListener = new PullToRefreshListView.OnLoadDataListener() {

		@Override
		public void onLoadData() {
			// A load with a non-zero offset is a next page; at offset 0 it counts as a new list.
			if (FROM != 0) {
				refreshType = REFRESH_TYPE_NEXT_PAGE;
			} else {
				refreshType = REFRESH_TYPE_NEW;
			}
			initData(FROM, SIZE);
		}
	};

	private PullToRefreshListView.OnRefreshDataListener mRefreshListener = new PullToRefreshListView.OnRefreshDataListener() {

		@Override
		public void onRefreshData() {
			refreshType = REFRESH_TYPE_NEW;
			FROM = 0;
			initData(FROM, SIZE);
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing was picked, e.g. the picker was cancelled
		if (data == null) {
			return;
		}
		// The extra must hold a non-empty-safe List of CityModel; its entries become the area
		// filter, and the list is reloaded.
		List<CityModel> listAreaSelect = (List<CityModel>) data
				.getSerializableExtra("intent_key");
		areaSelect = listAreaSelect.toArray(new CityModel[listAreaSelect
				.size()]);
		tabBar.setAreaLimit(wantedCar.wantedArea, areaSelect, true);
		refreshData();
	}

	public void setPiceParam(ArrayValueMetaData price) {
		// A price with fewer than two values is treated as no limit and the key is removed.
		if (price.value != null && price.value.length > 1) {
			paramMap.put("价格", price.value);
			TrackInfo trackInfo = TrackInfo.getInstance();
			EventInfo eventInfo = new EventInfo();
			eventInfo.initInfo("Filterprice", price.label,
					NetworkUtil.getNetworkType(getActivity()));
			trackInfo.addEvent(eventInfo);
		} else {
			paramMap.remove("价格");
		}
	}

	public void setBrandParam(CarType car) {
		CarInfoUtil.setBrandParam(car, paramMap);
	}

	/**
	 * Positions 1 to 4 each log their own tracking event; -1 removes the sort key, and any other
	 * position is stored through FilterConsts.getSortValue.
	 */
	public void setSortParam(int position) {
		TrackInfo trackInfo = TrackInfo.getInstance();
		EventInfo eventInfo = new EventInfo();
		String type = null;
		switch (position) {
		case 1:
			type = "Filterarrangement_1";
			break;
		case 2:
			type = "Filterarrangement_2";
			break;
		case 3:
			type = "Filterarrangement_3";
			break;
		case 4:
			type = "Filterarrangement_4";
			break;
		default:
			break;
		}

		if (type != null) {
			eventInfo.initInfo(type, null,
					NetworkUtil.getNetworkType(getActivity()));
			trackInfo.addEvent(eventInfo);
		}

		if (position != -1)
			paramMap.put("sort", FilterConsts.getSortValue(position));
		else
			paramMap.remove("sort");
	}

	@Override
	public void onDestroy() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		// Pending dismiss messages are dropped so the handler does not touch the popup after the
		// fragment is gone.
		handler.removeMessages(HANDLER_AUTO_DISMISS);
		if (countPopWindow != null) {
			countPopWindow.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * Returns "" when maxLine is 0 or less and returns s unchanged when it is empty or fits in one
	 * line. Longer text is first cut to maxLine * maxLineLength characters. For example, a
	 * 12-character brand with 2 and 5 is cut to 10, and lines becomes 5 / 5 + 1 = 2. The loop then
	 * appends the first 5 characters and a newline, and the remaining 5 close the result.
	 */
	private String cutStringIntoLines(String s, int maxLine, int maxLineLength) {
		if (maxLine <= 0)
			return "";
		if (TextUtils.isEmpty(s) || s.length() <= maxLineLength)
			return s;

		int oriLength = s.length();
		int cutLength = oriLength;
		if (cutLength > maxLine * maxLineLength) {
			cutLength = maxLine * maxLineLength;
			s = s.substring(0, cutLength);
		}

		int lines;
		if (oriLength % maxLineLength == 0)
			lines = oriLength / maxLineLength;
		else
			lines = maxLineLength / maxLineLength + 1;

		if (lines > maxLine)
			lines = maxLine;

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < lines - 1; i++) {
			result.append(s.substring(0, maxLineLength));
			result.append('\n');
		}
		result.append(s.substring((maxLineLength)));
		return result.toString();
	}

}
