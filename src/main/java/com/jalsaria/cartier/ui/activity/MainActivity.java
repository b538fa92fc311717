package com.jalsaria.cartier.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.RongyunContext;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CarInfoConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.connection.TrackConnectionManager;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.task.UploadTaskManager;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.fragment.HomePageFragment;
import com.jalsaria.cartier.ui.fragment.MyStoreFragment;
import com.jalsaria.cartier.ui.fragment.PostCarFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.CitySelectWidget;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.NestRadioGroup;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.CityPinyinComparator;
import com.jalsaria.cartier.utils.NetWorkInfo;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.example.horaceking.utils.JacksonUtil;
import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面
 */
@SuppressLint("Recycle")
public class MainActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	public static final String CAR_IMAGE_LIST = "car_image_list";
	/**
	 * fragment 引用
	 */
	private Fragment mFirstPageFragment;
	private Fragment mMyStoreFragment;
	private Fragment mPostCarFragment;
	private Fragment mPrivateMessageFragment;

	/**
	 * 当前selectedfragment
	 */
	private Fragment mPreviousFragment;
	private NestRadioGroup mRadioGroup;
	private TextView rc_new;
	private List<String> imgVec = new ArrayList<String>();

	long lastClickBack = 0;

	public String gpsCity = "";
	public LocationClient mLocationClient = null;

	private boolean profileChushouInit = false;

	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	/** 触摸事件监听 */
	public MyTouchListener onTouchListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		PushManager.getInstance().initialize(this.getApplicationContext());

		// Until a location fix or a choice, the default city is the chosen one; it is stored for
		// the screens and requests that read the stored location.
		if (Store.getSharedPreferenceString("location_place_id") == null) {
			Store.saveLocation(Store.getLocation());
		}
		ActionbarUtil.init(this, ActionbarUtil.HOME);
		String city = Store.getLocationPlaceName();
		// Falls back to "上海" when no location name is stored.
		if (TextUtils.isEmpty(city)) {
			city = "上海";
		}
		ActionbarUtil.setCityName(this, city);
		ActionbarUtil
				.setOnShouYeClickListener(new ActionbarUtil.OnShouYeClickListener() {
					@Override
					public void onShouyeClick(View v) {

						ActionbarUtil.setTitle(MainActivity.this, "百姓聚车商");
						ActionbarUtil.setType(MainActivity.this, ActionbarUtil.HOME);
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						// Uses hide/show instead of replace. mPreviousFragment must be non-null
						// here; it is set in onCreate.
						ft.hide(mPreviousFragment).show(mFirstPageFragment)
								.commitAllowingStateLoss();
						mPreviousFragment = mFirstPageFragment;
						RadioButton radioButton = (RadioButton) mRadioGroup
								.findViewById(R.id.first_page_tab);
						radioButton.setChecked(true);
					}
				});
		mFirstPageFragment = new HomePageFragment();
		mMyStoreFragment = new MyStoreFragment();
		mPostCarFragment = new PostCarFragment();
		mPrivateMessageFragment = new ConversationListFragment();

		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(
						Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话是否聚合显示
				.appendQueryParameter(
						Conversation.ConversationType.GROUP.getName(), "true") // 群组
				.appendQueryParameter(
						Conversation.ConversationType.DISCUSSION.getName(),
						"false")// 讨论组
				.appendQueryParameter(
						Conversation.ConversationType.SYSTEM.getName(), "true")
				.build();

		((ConversationListFragment) mPrivateMessageFragment).setUri(uri);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The first page is the only fragment added at start, and mPreviousFragment is set to it
		// to match.
		ft.add(R.id.framlayout, mFirstPageFragment).show(mFirstPageFragment)
				.commitAllowingStateLoss();
		mPreviousFragment = mFirstPageFragment;

		mRadioGroup = (NestRadioGroup) findViewById(R.id.main_tab);
		rc_new = (TextView) findViewById(R.id.rc_new);
		// The unread listener is only registered when the RongIM instance exists; the client is
		// initialised only when that instance exists but has no client.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
					new MyReceiveUnreadCountChangedListener(),
					Conversation.ConversationType.PRIVATE);
			if (RongIM.getInstance().getRongIMClient() == null) {
				RongyunContext.getInstance().init(this.getApplicationContext());
			}
		}
		if (!NetWorkInfo.isAvailable()) {
			WinToast.toast(this, "当前网络不可用");
		}
		((PostCarFragment) mPostCarFragment)
				.setOnFabuFinishListener(new PostCarFragment.OnFabuFinishListener() {

					@Override
					public void onFabu() {
						UploadTaskManager.mapUploadTask.clear();
						((MyStoreFragment) mMyStoreFragment).CURRENT_TAB = 2;
						((PostCarFragment) mPostCarFragment).clearAllValue();// 清空发邦界面输入框
						RadioButton radioButton = (RadioButton) mRadioGroup
								.findViewById(R.id.mine_infor_tab);
						radioButton.setChecked(true);

					}
				});
		initLocation();
		ProfileConnectionManager.initCollectionIdList();
		mRadioGroup.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {

			// Set to false while the dialog is open. The positive button re-checks the sell tab,
			// which calls back here; that callback lands in the else branch, resets this flag and
			// switches nothing.
			private boolean isCheckEnabel = true;

			@Override
			public void onCheckedChanged(NestRadioGroup group, final int checkedId) {
				Log.i("log_ren", "check tab:" + checkedId);
				// Leaving the post tab while its form still holds input goes through a confirm
				// dialog; every other tab change switches directly. By the time this runs the
				// radio group already shows the new tab, but the fragment has not changed yet.
				if (mPreviousFragment.equals(mPostCarFragment)
						&& !((PostCarFragment) mPostCarFragment)
								.isNoValueSet()) {
					if (isCheckEnabel && checkedId != R.id.sell_car_tab) {
						isCheckEnabel = false;
						final Dialog dialog = DialogUtil.getConfirmDialog(
								MainActivity.this, "确认离开", "离开发布后之前的信息将会被丢弃。确定要离开这个发布界面吗？",
								"离开", "继续发布");
						DialogUtil
								.setPositiveListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Log.i("log_ren",
												"dialog positive click "
														+ R.id.sell_car_tab);
										// The fragment is switched before the check so that
										// mPreviousFragment already points at the post fragment
										// when the re-check callback arrives.
										switchTabTo(R.id.sell_car_tab);
										mRadioGroup.check(R.id.sell_car_tab);
										dialog.dismiss();
									}
								});
						DialogUtil
								.setNegativeButton(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Clears the form after switching, so later tab changes
										// away from the post tab skip the dialog.
										switchTabTo(checkedId);
										((PostCarFragment) mPostCarFragment)
												.clearAllValue();
										dialog.dismiss();
									}
								});
						// Not cancelable, so a choice must be made; simply dismissing would leave
						// the checked tab and the shown fragment out of sync.
						dialog.setCancelable(false);
						dialog.show();
					} else {
						isCheckEnabel = true;
						Log.i("log_ren", "checkedId == R.id.sell_car_tab");
					}
				} else {
					switchTabTo(checkedId);
				}
			}
		});
	}

	/**
	 * Uses replace, so only one tab fragment is attached at a time. mPreviousFragment must follow
	 * the shown fragment because the checked-change listener uses it to detect leaving the post
	 * tab. An unknown id leaves the transaction uncommitted and mPreviousFragment unchanged.
	 */
	public void switchTabTo(int id) {
		Log.i("log_ren", "switch tab:" + id);
		FragmentTransaction ft;
		ft = getSupportFragmentManager().beginTransaction();
		switch (id) {
		// 首页
		case R.id.first_page_tab:
			ActionbarUtil.setType(MainActivity.this, ActionbarUtil.HOME);
			ActionbarUtil.setTitle(MainActivity.this, "百姓聚车商");
			ft.replace(R.id.framlayout, mFirstPageFragment)
					.commitAllowingStateLoss();
			mPreviousFragment = mFirstPageFragment;
			break;
		// 个人库存
		case R.id.mine_infor_tab:
			ActionbarUtil.setTitle(MainActivity.this, "我的店铺");
			ActionbarUtil.setType(MainActivity.this, ActionbarUtil.MY_STORE);
			ft.replace(R.id.framlayout, mMyStoreFragment)
					.commitAllowingStateLoss();
			mPreviousFragment = mMyStoreFragment;
			if (!profileChushouInit) {
				profileChushouInit = true;
			}
			break;
		// 发布车辆
		case R.id.sell_car_tab:
			if (!NetWorkInfo.isAvailable()) {
				WinToast.toast(this, "当前网络不可用");
			}
			ActionbarUtil.setTitle(MainActivity.this, "发布车辆");
			ActionbarUtil.setType(MainActivity.this, ActionbarUtil.FABU);
			ft.replace(R.id.framlayout, mPostCarFragment)
					.commitAllowingStateLoss();
			mPreviousFragment = mPostCarFragment;
			break;
		// 私信
		case R.id.private_msg_tab:
			ActionbarUtil.setTitle(MainActivity.this, "会话");
			ActionbarUtil.setType(MainActivity.this, 5);
			ft.replace(R.id.framlayout, mPrivateMessageFragment)
					.commitAllowingStateLoss();
			mPreviousFragment = mPrivateMessageFragment;
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Store.saveRonYun(null);
	}

	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型
		int span = 5000;
		// The listener stops the client after its first callback, so this interval does not lead
		// to repeated fixes.
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();

	}

	public BDLocationListener myListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && location.getCity() != null) {
				gpsCity = location.getCity();
				Log.v("tinglog", "bd location city:" + gpsCity);
				// Suffixes are stripped so the name matches the stored city names, e.g. "上海市"
				// becomes "上海". Every occurrence is removed, not just a trailing one.
				gpsCity = gpsCity.replace("市", "");
				gpsCity = gpsCity.replace("县", "");

				if (!TextUtils.isEmpty(gpsCity)) {
					List<CityModel> allCity = Store.getMapCity();
					// With no cached city list, the online fetch matches gpsCity itself while
					// parsing, so gpsCity must already be set before it is called.
					if (allCity == null) {
						getCityDataOnline();
					} else {
						// There is no break: every entry with a matching name triggers changeCity.
						for (CityModel cityModel : allCity) {
							if (cityModel.getName().equals(gpsCity)) {
								changeCity(cityModel);
								Log.v("tinglog", "model location city:"
										+ gpsCity);
							}
						}
					}
				}

				// The tracking call is sent for every non-null location with a city, even when no
				// city matched.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("gps", location);
				map.put("network", NetworkUtil.getNetworkType(mContext));
				TrackConnectionManager.action(map);
			}
			// Runs even when the location or city is null, so exactly one callback is handled per
			// start().
			mLocationClient.stop();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

	}

	public void changeCity(CityModel city) {
		Store.saveLocation(city);
		ActionbarUtil.setCityName(MainActivity.this, city.name);
		((HomePageFragment) mFirstPageFragment).setCityTab(city.name);
	}

	public void getCityDataOnline() {

		CarInfoConnectionManager.getAllCity(new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject obj) {
				List<CityModel> mALlDateList = new ArrayList<CityModel>();
				List<CityModel> mHotCityList = new ArrayList<CityModel>();
				List<CityModel> mMapCityList = new ArrayList<CityModel>();

				try {
					JSONArray json = obj.getJSONArray("result");
					List<CityModel> list = JacksonUtil.json2List(
							json.toString(), CityModel.class);
					// Entries with sub-cities add those children to the map and hot lists and are
					// kept whole in the all list. Entries without sub-cities go directly into all
					// three lists (hot only if listed).
					for (CityModel cityOut : list) {
						if (cityOut.cities != null) {
							for (CityModel city : cityOut.cities) {
								if (CitySelectWidget.listHotCity.contains(city.name)) {
									mHotCityList.add(city);
								}
								mMapCityList.add(city);

								if (city.getName().equals(gpsCity)) {
									changeCity(city);
									Log.v("tinglog", "model location city:"
											+ gpsCity);
								}
							}
							mALlDateList.add(cityOut);
						} else {
							if (CitySelectWidget.listHotCity
									.contains(cityOut.name)) {
								mHotCityList.add(cityOut);
							}
							mALlDateList.add(cityOut);
							
							mMapCityList.add(cityOut);
							
							if (cityOut.getName().equals(gpsCity)) {
								changeCity(cityOut);
								Log.v("tinglog", "model location city:"
										+ gpsCity);
							}
						}
					}
					// Only the all list is sorted by pinyin; the map and hot lists keep the server
					// order.
					Collections.sort(mALlDateList, new CityPinyinComparator());
					Store.saveAllCity(mALlDateList);
					Store.saveMapCity(mMapCityList);
					Store.savePopCity(mHotCityList);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PostCarFragment.car_brand_requestcode:
				HashMap<String, Object> car = (HashMap<String, Object>) data
						.getSerializableExtra("filter_object");
				((PostCarFragment) mPostCarFragment).setCarBrand(car);
				((PostCarFragment) mPostCarFragment).setDistanceFocus();
				break;
			case 90:
				int type = data.getIntExtra("filter_type", 0);
				Log.i("log_ren", "select city: " + type);
				if (type == 5) {
					CityModel result = (CityModel) data
							.getSerializableExtra("filter_object");
					Store.saveLocation(result);
					ActionbarUtil.setCityName(MainActivity.this, result.name);
					((HomePageFragment) mFirstPageFragment)
							.setCityTab(result.name);
					Log.v("tinglog", "city change");
					RongyunContext.getInstance().receviceMessage();
				}
				break;
			default:
				break;
			}
		}
		// super is called for every result, so requests started from fragments still reach them.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {

		return false;

	}

	private class MyReceiveUnreadCountChangedListener implements
			RongIM.OnReceiveUnreadCountChangedListener {

		@Override
		public void onMessageIncreased(int count) {
			Log.i("log_ren", "updateUnreadCount: " + count);
			// INVISIBLE rather than GONE keeps the badge's layout space.
			if (count > 0) {
				rc_new.setVisibility(View.VISIBLE);
				rc_new.setText(count + "");
			} else {
				rc_new.setVisibility(View.INVISIBLE);
			}
		}

	}

	public void setOnTouchListener(MyTouchListener listener) {
		this.onTouchListener = listener;
	}

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// Two presses within 2000 ms exit. For example, a press at 10000 ms followed by one at
		// 11500 ms gives 1500 ≤ 2000. lastClickBack starts at 0, so the first press only shows the
		// toast.
		if (nowTime - lastClickBack <= 2000) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					System.exit(0);
				}
			}, 50);

		} else {
			lastClickBack = nowTime;
			Toast.makeText(mContext, "再按一次退出", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees every event before normal dispatch but cannot consume it.
		if (onTouchListener != null) {
			onTouchListener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
