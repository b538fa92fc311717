/*
 * Shows the signed-in user's store page: a profile header, a balance entry and a paged car list
 * that switches between in-sale, collected and main-sale tabs. Each tab keeps its own list, and
 * network callbacks fill or extend that list and then call initListData. That method points the
 * one shared adapter at the visible tab's list and tells the pull-to-refresh view whether more
 * pages remain. Paging state lives in collectOffset and saleOffset, which initProfileData sets to
 * zero before firing its requests, so the first page that returns replaces the old list. Depending
 * on the stored profile, the header is either a separate widget with the main-sale tab, or the
 * avatar, whose bitmap drives a blurred background and the text colours.
 */
package com.jalsaria.cartier.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.car.CarDetailActivity;
import com.jalsaria.cartier.ui.activity.profile.PersonalInfoActivity;
import com.jalsaria.cartier.ui.adapter.CarListItemAdapter;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.RoundImageView;
import com.jalsaria.cartier.ui.widget.StoreRenZhengInforWidget;
import com.jalsaria.cartier.ui.widget.UserTabWidget;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.jalsaria.cartier.utils.DisplayUtil;
import com.jalsaria.cartier.utils.ViewUtils;
import com.example.horaceking.datamodel.ImageUrlModel;
import com.example.horaceking.imageeffects.ImageEffectUtils;
import com.example.horaceking.imageeffects.analysis.Answer;
import com.example.horaceking.utils.JacksonUtil;
import com.example.horaceking.widgets.CircleDiscolorImageView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyStoreFragment extends BaseFragment {

	private final String tag = "MyStoreFragment";
	private RoundImageView mProfileAvaterImageView;
	private CircleDiscolorImageView mEditProfileView;
	private RelativeLayout mUserLayout;// 个人资料整体布局
	private LinearLayout mUserLeftMoneyLayout;// 剩余余额
	private TextView mUserNameTextView;
	private TextView mStoreTimeTextView;// 注册的时间
	private TextView mLeftMoney;// 余额
	private PullToRefreshListView mListDataView;
	private UserTabWidget mUserTab;
	private CarListItemAdapter mAdapter;// 数据显示的adapter
	/**
	 * Tab ids passed to UserTabWidget both to fetch its radio buttons and to select or report a
	 * tab; the switch statements below compare against these same values.
	 */
	public final int USER_MAIN_SALE = 1;
	public final int USER_IN_SALE = 2;
	public final int USER_COLLECT = 3;
	/**
	 * Tab whose list the adapter shows; every network callback checks it before touching the view,
	 * so a late response for a hidden tab only updates its own list.
	 */
	public int CURRENT_TAB = USER_IN_SALE;
	private RadioButton mInSaleButton;// 出售中的
	private RadioButton mCollecButton;// 收藏的
	private RadioButton mMainSaleButton;// 主推的
	/**
	 * Reused for every in-sale request, so userId, from and size are overwritten in place rather
	 * than rebuilt each call.
	 */
	private HashMap<String, Object> mapInSale = new HashMap<String, Object>();// 售卖数据
	private HashMap<String, Object> mapMainSale = new HashMap<String, Object>();
	/**
	 * Index of the next row to ask the server for; a value of 0 makes the next response replace
	 * the list instead of appending to it.
	 */
	private int collectOffset = 0;// 收藏
	private int saleOffset = 0;// 售卖
	/**
	 * Page size sent with both the collected and the in-sale requests.
	 */
	private int SIZE = 20;
	private int MAXSIZE = 20000;
	private Profile mProfile;
	private List<ImageUrlModel> mListImage = new ArrayList<ImageUrlModel>();
	private List<SecondCarModel> mMainSaleCarList = new ArrayList<SecondCarModel>();
	private List<SecondCarModel> mCarSaleList = new ArrayList<SecondCarModel>();
	private List<SecondCarModel> mCarCollectedList = new ArrayList<SecondCarModel>();
	private int refreshCount = 0;
	/**
	 * Flags handed to initListData when switching tabs; true puts the list view into all-data mode
	 * so it stops asking for more pages.
	 */
	private Boolean isALLSaleData = false;
	private Boolean isALLCollectData = false;
	/**
	 * Total in-sale count reported by the server, used both for the tab label and to decide when
	 * paging is complete.
	 */
	private int carListnumber = 0;

	private StoreRenZhengInforWidget mRenzhengWidget;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context comes from the container, so the inflated layout and adapter use the hosting
		// activity's context.
		mContext = container.getContext();
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.dianpu_layout, null);
		mProfileAvaterImageView = (RoundImageView) view
				.findViewById(R.id.profile_avater);
		mUserNameTextView = (TextView) view.findViewById(R.id.user_name);
		mStoreTimeTextView = (TextView) view
				.findViewById(R.id.store_register_time);
		mProfileAvaterImageView.setOnClickListener(mOnClickListener);
		mUserTab = (UserTabWidget) view.findViewById(R.id.user_store_tab);
		// Radio buttons are looked up by tab id so their labels can later show counts.
		mInSaleButton = mUserTab.getRadioButton(USER_IN_SALE);
		mCollecButton = mUserTab.getRadioButton(USER_COLLECT);
		mMainSaleButton = mUserTab.getRadioButton(USER_MAIN_SALE);
		mUserTab.setOnTabChangeListener(mTabListener);
		// Starts on the in-sale tab, which matches both the default CURRENT_TAB and the list the
		// adapter is created with below.
		mUserTab.setTabType(USER_IN_SALE);
		mListDataView = (PullToRefreshListView) view
				.findViewById(R.id.user_store_data_list);
		mEditProfileView = (CircleDiscolorImageView) view
				.findViewById(R.id.edit_profile);
		mEditProfileView.setOnClickListener(mOnClickListener);
		mUserLeftMoneyLayout = (LinearLayout) view
				.findViewById(R.id.user_left_money_layout);

		mUserLayout = (RelativeLayout) view.findViewById(R.id.user_layout);

		mRenzhengWidget = (StoreRenZhengInforWidget) view
				.findViewById(R.id.user_renzheng_dianpu);
		// Hidden until initProfileData decides which header to show.
		mRenzhengWidget.setVisibility(View.GONE);

		mLeftMoney = (TextView) view.findViewById(R.id.user_left_money);
		mUserLeftMoneyLayout.setOnClickListener(mOnClickListener);

		// The adapter is bound to the in-sale list first; initListData swaps it to another list
		// whenever a tab's data arrives.
		mAdapter = new CarListItemAdapter(mContext, mCarSaleList);
		mListDataView.setAdapter(mAdapter);
		return view;
	}

	/**
	 * Fetches the next page for the visible tab, using the same dispatch as the load-more
	 * listener.
	 */
	public void refreshData() {
		if (CURRENT_TAB == USER_IN_SALE) {
			getInSaleCarList();
		} else if (CURRENT_TAB == USER_COLLECT) {
			initCollectData();
		} else if (CURRENT_TAB == USER_MAIN_SALE) {
			getMainSaleDataList();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment becomes visible, the profile and every list are reloaded from
		// offset 0 and the tab labels are redrawn.
		if (!hidden) {
			initProfileData();
			updateTabText();
		}
		super.onHiddenChanged(hidden);
	}

	public void updateTabText() {
		mCollecButton.setText("收藏("
				+ CartierApplication.mCarCollectedIdList.size() + ")");

		// The in-sale label is only rewritten once a non-zero total has arrived, so until then the
		// layout's own text stays.
		if (carListnumber != 0) {
			mInSaleButton.setText("出售中(" + carListnumber + ")");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListDataView.setOnLoadDataListener(mLoadDataListener);
		mListDataView.setOnRefreshDataListener(mRefreshListener);
		mListDataView.setOnScrollListener(mScrollListener);
		mListDataView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {// item点击
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(mContext,
										CarDetailActivity.class);
								// Position 0 opens nothing, and every other position maps to index
								// position - 1 in the adapter's list; if that index is past the
								// end, the detail screen is still started, just without the car
								// extra.
								if (position != 0) {
									if (mAdapter.getDataList() != null
											&& mAdapter.getDataList().size() > (position - 1)) {
										intent.putExtra(
												"car_detail_infor",
												(Serializable) mAdapter.getDataList().get(
														position - 1));
									}
									intent.putExtra("fromRegion",
											"Favourate");
									startActivity(intent);
								}
							}
						});
		// Loads the first collected page once the view exists; collectOffset is still 0 here, so
		// the result replaces the collected list.
		initCollectData();

	}

	private UserTabWidget.OnTabClickListener mTabListener = new UserTabWidget.OnTabClickListener() {
		@Override
		public void onTabClick(int type) {
			switch (type) {
			case USER_IN_SALE:
				// A reload only happens when the tab actually changes; tapping the visible tab
				// again does nothing.
				if (CURRENT_TAB != USER_IN_SALE) {
					CURRENT_TAB = USER_IN_SALE;
					initListData(USER_IN_SALE, isALLSaleData);
				}
				break;
			case USER_MAIN_SALE:
				if (CURRENT_TAB != USER_MAIN_SALE) {
					CURRENT_TAB = USER_MAIN_SALE;
					// The main-sale list is not paged, so it is always shown in all-data mode.
					initListData(USER_MAIN_SALE, true);
				}
				break;
			case USER_COLLECT:
				Log.e("tabCollection", "coll");
				if (CURRENT_TAB != USER_COLLECT) {
					CURRENT_TAB = USER_COLLECT;
					initListData(USER_COLLECT, isALLCollectData);
				}
				break;
			}
		}
	};

	private PullToRefreshListView.OnLoadDataListener mLoadDataListener = new PullToRefreshListView.OnLoadDataListener() {
		@Override
		public void onLoadData() {
			Log.i(tag, "OnLoadDataListener");
			// Called when the list asks for the next page; each tab's fetch continues from its
			// stored offset.
			if (CURRENT_TAB == USER_IN_SALE) {
				getInSaleCarList();
			} else if (CURRENT_TAB == USER_COLLECT) {
				initCollectData();
			} else if (CURRENT_TAB == USER_MAIN_SALE) {
				getMainSaleDataList();
			}
		}
	};

	private PullToRefreshListView.OnRefreshDataListener mRefreshListener = new PullToRefreshListView.OnRefreshDataListener() {
		@Override
		public void onRefreshData() {
			Log.i(tag, "OnRefreshData");
			if (CURRENT_TAB == USER_IN_SALE) {
				// Resetting the offset to 0 makes the coming response replace the list rather than
				// append.
				saleOffset = 0;
				getInSaleCarList();
			} else if (CURRENT_TAB == USER_COLLECT) {
				collectOffset = 0;
				initCollectData();
			} else if (CURRENT_TAB == USER_MAIN_SALE) {
				// Main-sale results are never paged, so a refresh simply empties the list and
				// fetches it again.
				if (mMainSaleCarList != null) {
					mMainSaleCarList.clear();
				} else {
					mMainSaleCarList = new ArrayList<SecondCarModel>();
				}
				getMainSaleDataList();
			}
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Each scroll event is passed on to the list view's own handlers so its scroll-driven
			// behaviour keeps running while this listener is installed.
			mListDataView.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mListDataView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	@Override
	public void onResume() {
		Log.v("MyStoreFragment", "onResume");
		// Reloads the profile and every list on each resume, then restores the selected tab and
		// counts.
		initProfileData();
		mUserTab.setTabSelected(CURRENT_TAB);
		mAdapter.notifyDataSetChanged();
		updateTabText();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The three clickable views share one listener and are told apart by identity.
			if (view == mProfileAvaterImageView) {
				// avatar clicks are ignored
			} else if (view == mEditProfileView) {
				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				startActivity(intent);
			} else if (view == mUserLeftMoneyLayout) {
				Intent intent = new Intent(mContext, WebActivity.class);
				// Opens the balance page in the web screen, built from the client's base URL.
				intent.putExtra("web_url", CartierClient.BASE_URL
						+ "m/pay/balance");
				intent.putExtra("type", 2);
				intent.putExtra("title", "余额");
				mContext.startActivity(intent);
			}
		}
	};

	private void initListData(int tab, Boolean isALL) {
		// Acts only for the visible tab, so a response for any other tab stores its data without
		// changing what is shown.
		if (tab == CURRENT_TAB) {
			// The adapter must be re-pointed each time because the callbacks may replace the list
			// objects, not just their contents.
			switch (CURRENT_TAB) {
			case USER_IN_SALE:
				mAdapter.setDataList(mCarSaleList);
				break;
			case USER_COLLECT:
				mAdapter.setDataList(mCarCollectedList);
				break;
			case USER_MAIN_SALE:
				mAdapter.setDataList(mMainSaleCarList);
				break;
			}
			// False lets the list keep offering more pages; true marks the end of the data.
			if (!isALL) {
				mListDataView.getPartialData();
			} else {
				mListDataView.getAllData();
			}
		}
	}

	/**
	 * 初始化个人中心的头部收藏车辆信息
	 */
	private void initCollectData() {
		Log.v(tag, "from:" + collectOffset);
		// The offset at request time is captured, so the callback can tell a first page from a
		// later one even if collectOffset changes meanwhile.
		final int from = collectOffset;
		ProfileConnectionManager.getCollectedCarList(collectOffset, SIZE,
				new CartierConnectionManager.HttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						if (obj != null) {
							try {
								JSONArray json = obj.getJSONArray("result");
								List<SecondCarModel> list = JacksonUtil
										.json2Obj(
												json.toString(),
												new TypeReference<List<SecondCarModel>>() {
												});
								Log.v(tag, "result size:" + list.size()
										+ "\ncontent:" + json.toString());
								List<SecondCarModel> real = new ArrayList<SecondCarModel>();
								// Only rows whose categoryId equals the given literal are kept; a
								// row with a null categoryId would throw here.
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).categoryId
											.equals("ershouqiche")) {
										real.add(list.get(i));
									}
								}
								// A page asked from offset 0 (a first load or a pull-to-refresh)
								// replaces the list. Any later page is appended.
								if (from == 0) {
									mCarCollectedList = real;
								} else {
									mCarCollectedList.addAll(real);
								}
								// Paging ends when the kept rows match the size of the app-wide
								// collected id list, e.g. 15 kept rows against 15 stored ids.
								isALLCollectData = mCarCollectedList.size() == CartierApplication.mCarCollectedIdList
										.size();
								initListData(USER_COLLECT, isALLCollectData);
								// The next page starts after every row the server returned, kept or
								// not.
								collectOffset = from + list.size();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						Toast.makeText(mContext, "请稍后尝试", Toast.LENGTH_SHORT)
								.show();
						// A failed collect request switches the list to all-data mode while the
						// collect tab is shown, so it stops requesting further pages.
						if (CURRENT_TAB == USER_COLLECT) {
							mListDataView.getAllData();
						}
					}
				});
	}

	/*
	 * 出售信息的总数个数
	 */
	private void getInSaleCarNumber() {
		// Asks the server for the total in-sale count of the stored user id; on failure the label
		// and total stay unchanged.
		String userId = Store.getSharedPreferenceString("user_id");
		ProfileConnectionManager.getInSaleCarNumber(userId,
				new CartierConnectionManager.HttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						try {
							JSONObject result = obj.getJSONObject("result");
							// This total is what getInSaleCarList compares its offset with to
							// decide that every page is loaded.
							carListnumber = result.getInt("totalCount");
							mInSaleButton.setText("出售中(" + carListnumber + ")");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {

					}
				});
	}

	/**
	 * 获取售卖信息
	 */

	private void getInSaleCarList() {
		String userId = Store.getSharedPreferenceString("user_id");
		if (!TextUtils.isEmpty(userId)) {
			// Every 'u' character is removed from the stored id before it is sent; if no id is
			// stored, the map keeps any earlier value.
			mapInSale.put("userId", userId.replace("u", ""));
		}
		mapInSale.put("from", saleOffset);
		mapInSale.put("size", SIZE);
		// Captured for the same first-page check as in initCollectData.
		final int from = saleOffset;
		refreshCount = refreshCount + 1;
		ProfileConnectionManager.getInSaleCarList(mapInSale,
				new CartierConnectionManager.HttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						if (obj != null) {
							try {
								JSONArray json = obj.getJSONArray("result");
								List<SecondCarModel> list = JacksonUtil
										.json2Obj(
												json.toString(),
												new TypeReference<List<SecondCarModel>>() {
												});
								// The first page replaces the in-sale list; later pages extend it.
								if (from == 0) {
									mCarSaleList = list;
								} else {
									mCarSaleList.addAll(list);
								}
								// Example: with a total of 45, pages of 20, 20 and 5 move the
								// offset to 20, 40 and 45, and only the last step turns on
								// all-data mode. If the total has not arrived yet (still 0) and
								// the first page is empty, 0 equals 0 and paging also stops.
								saleOffset = from + list.size();

								initListData(USER_IN_SALE, saleOffset == carListnumber);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						// On failure while the in-sale tab is shown, its list is emptied and the
						// view is put into all-data mode, so it stops asking for more.
						if (CURRENT_TAB == USER_IN_SALE) {
							mAdapter.getDataList().clear();
							mAdapter.notifyDataSetChanged();
							mListDataView.getAllData();
						}
					}
				});
	}

	/**
	 * 显示商户的余额
	 */
	private void initProfileLeftMoney() {
		Log.i("log_ren", "MyStore:initProfileLeftMoney");
		// Requests the user's balance and writes it both into the plain header and into the widget
		// header.
		ProfileConnectionManager.getUserYuE(null, new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject obj) {
				Log.i("log_ren", "MyStore: get yu e success");
				if (obj != null) {
					String money = obj.optString("result");
					Log.i("log_ren", "MyStore:left money: " + money);
					if (!TextUtils.isEmpty(money)) {
						// The result is read as a whole number of hundredths, so "1234" is shown
						// as 12.34 with the unit suffix; a non-numeric value makes Integer.valueOf
						// throw.
						int count = Integer.valueOf(money);
						mLeftMoney.setText(count / 100.0f + "元");
						mRenzhengWidget.setProfileLeftMoney(count / 100.0f + "元");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject json) {
				Log.i("log_ren", "MyStore:left money: get left money failed");
			}
		});
	}

	/**
	 * 判断是否是认证商户 显示个人信息 1 判断是否 是认证 商户 2 普通用户 显示 个人信息 ，认证商户，显示认证商户信息分类
	 * 
	 * 3：商户：1/2 button
	 */
	private void initProfileData() {
		Log.i("log_ren", "MyStore:initProfileData");
		// Both offsets go back to 0 before the requests below, so each first page replaces its
		// list.
		collectOffset = 0;
		saleOffset = 0;
		// Reads the stored customer; a null result leads to the login screen at the end of this
		// method.
		mProfile = CartierApplication.loadCurrentCustomer();
		// These requests run in parallel and their callbacks may arrive in any order; each one
		// only updates the view when its tab is visible.
		initProfileLeftMoney();
		initCollectData();// 收藏
		
		Log.i("MyStoreFragment", "initProfileData");
		getInSaleCarNumber();
		getInSaleCarList();// 出售中
		if (mProfile != null) {
			// portEnd is read as seconds, so it is scaled to milliseconds before being compared
			// with the current time; a non-numeric value makes Long.valueOf throw.
			if (mProfile.portType != null
					&& mProfile.portType.equals("302")
					&& mProfile.portEnd != null
					&& Long.valueOf(mProfile.portEnd) * 1000L > System
							.currentTimeMillis()) {

				// In this branch the main-sale list is loaded and the widget header replaces the
				// plain user layout.
				getMainSaleDataList();
				mUserTab.setTabType(USER_MAIN_SALE);

				mRenzhengWidget.setVisibility(View.VISIBLE);
				mUserLayout.setVisibility(View.GONE);
				mRenzhengWidget.setProfileData(mProfile);

			} else {
				mUserTab.setTabType(USER_IN_SALE);

				mRenzhengWidget.setVisibility(View.GONE);
				mUserLayout.setVisibility(View.VISIBLE);

				mListImage = mProfile.image;
				if (mProfile.image != null && mProfile.image.size() > 0) {
					// Loads the first image's square_180 URL into the avatar; on failure a default
					// drawable is shown, and on success the bitmap also drives the header colours.
					ImageLoader.getInstance().displayImage(
							mListImage.get(0).square_180,
							mProfileAvaterImageView,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0,
										View view, FailReason arg2) {
									((ImageView) view)
											.setImageResource(R.drawable.person);
								}

								@Override
								public void onLoadingComplete(String arg0,
										View view, Bitmap bitmap) {
									((ImageView) view).setImageBitmap(bitmap);
									startColorAdapt(bitmap);
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}
							});
				}
				mUserNameTextView.setText(mProfile.name);
				// createdTime is in seconds, so it is scaled by 1000 for Date, e.g. 1500000000
				// becomes 1500000000000 ms.
				mStoreTimeTextView.setText("注册时间：  "
						+ DateFormatUtil.FUll_DATE_FORMAT.get().format(
								new Date(mProfile.createdTime * 1000L)));
			}
		} else {
			// With no stored profile the user is sent to login and the hosting activity is closed;
			// this cast assumes mContext is an Activity.
			WinToast.makeText(CartierApplication.getContext(), "token过期，请重新登陆")
					.show();
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			((Activity) mContext).finish();
		}
	}

	private void startColorAdapt(Bitmap bmp) {
		// The edit icon stays hidden until colour adaptation finishes. It is shown again after a
		// colour has been applied, or after both colour attempts fail.
		mEditProfileView.setVisibility(View.GONE);
		// Draws a blurred copy of the avatar into the header layout, sized to the screen width and
		// 135dp high.
		ImageEffectUtils.blur(bmp, mUserLayout, 4.0f, 8.0f,
				ViewUtils.getScreenWidth(),
				DisplayUtil.dip2px(getActivity(), 135));
		ImageEffectUtils.getDominantColor(getActivity(), bmp,
				new Answer<Integer>() {
					@Override
					public void beforeExecution() {
						Log.i("log_ren", "getDominantColor start");
						// An alpha of 0 makes both texts invisible until a colour has been chosen,
						// so they never flash in an unreadable colour.
						mUserNameTextView.setTextColor(0x00ffffff);
						mStoreTimeTextView.setTextColor(0x00ffffff);
					}

					@Override
					public void afterExecution(Integer answer,
							long elapsedTimeInMilli) {
						Log.i("log_ren", "getDominantColor finished:" + answer);
						doColorAdapt(answer);
						mEditProfileView.setVisibility(View.VISIBLE);
					}

					@Override
					public void ifFails(Exception e) {
						Log.i("log_ren", "getDominantColor failed:"
								+ e.toString());

						// Falls back from the dominant colour to the average colour of the same
						// bitmap.
						ImageEffectUtils.getAverageColor(getActivity(), bmp,
								new Answer<Integer>() {
									@Override
									public void beforeExecution() {
									}

									@Override
									public void afterExecution(Integer answer,
											long elapsedTimeInMilli) {
										Log.i("log_ren",
												"getAverageColor finished:"
														+ answer);
										doColorAdapt(answer);
										mEditProfileView
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void ifFails(Exception e) {
										Log.i("log_ren",
												"getAverageColor failed:");
										// If both colour calculations fail, white text is used
										// without setting a background.
										mUserNameTextView
												.setTextColor(Color.WHITE);
										mStoreTimeTextView
												.setTextColor(Color.WHITE);
										mEditProfileView
												.setVisibility(View.VISIBLE);
									}
								});
					}
				});
	}

	private void doColorAdapt(int mColor) {
		// Picks the text colour by the brightness of the background: a grey value above 170 (a
		// light colour) gets dark text and mask, anything up to 170 gets white. The background is
		// set to the given colour either way.
		if (ImageEffectUtils.getColorToGrey(mColor) > 170) {
			mUserNameTextView.setTextColor(0xff1e1d1d);
			mStoreTimeTextView.setTextColor(0xff1e1d1d);
			mEditProfileView.setMaskColor(0xff1e1d1d);
			mEditProfileView.setBackgroundColor(mColor);
		} else {
			mUserNameTextView.setTextColor(Color.WHITE);
			mStoreTimeTextView.setTextColor(Color.WHITE);
			mEditProfileView.setMaskColor(Color.WHITE);
			mEditProfileView.setBackgroundColor(mColor);
		}
	}

	/**
	 * 获取主推信息的列表
	 */
	private void getMainSaleDataList() {
		// Sends mapMainSale unchanged; the response is a JSON object keyed by id rather than an
		// array, so this list is never paged.
		refreshCount = refreshCount + 1;
		ProfileConnectionManager.getUserMainSale(mapMainSale,
				new CartierConnectionManager.HttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						if (obj != null) {
							try {
								JSONObject json = obj.getJSONObject("result");
								HashMap<String, SecondCarModel> list = JacksonUtil
										.json2Obj(
												json.toString(),
												new TypeReference<HashMap<String, SecondCarModel>>() {
												});
								// The list is cleared on each success, so refreshes and repeated
								// calls do not pile up duplicates.
								if (mMainSaleCarList != null) {
									mMainSaleCarList.clear();
								} else {
									mMainSaleCarList = new ArrayList<SecondCarModel>();
								}
								// Values are copied in HashMap key order, which is not the order
								// of the server's JSON.
								Iterator<String> it = list.keySet().iterator();
								while (it.hasNext()) {
									mMainSaleCarList
											.add(list.get(it.next()));
								}
								initListData(USER_MAIN_SALE, true);
								mMainSaleButton.setText("主推("
										+ mMainSaleCarList.size() + ")");
							} catch (Exception e) {
								mAdapter.getDataList().clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						// On failure the current main-sale list is kept and, if that tab is
						// visible, shown in all-data mode so no more loads are asked for.
						initListData(USER_MAIN_SALE, true);
					}
				});
	}
}
