/*
 * Builds the custom action bar for a BaseActivity and switches which of its parts show. init
 * inflates actionbar_layout, installs it as the bar's custom view, fills in the saved city name,
 * sets each part's visibility by a type constant and attaches click handlers. The other static
 * setters find parts by id on getCustomView(), so init must have run on that activity first.
 * setType re-applies visibility to a smaller set of parts without rebuilding the view or its
 * listeners. The home-left button reports through one static listener shared by every activity.
 */
package com.jalsaria.cartier.ui.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.car.CarSearchActivity;
import com.jalsaria.cartier.ui.activity.gps.CityListActivity;
import com.jalsaria.cartier.ui.activity.profile.SettingActivity;

@SuppressLint({ "InlinedApi", "InflateParams" }) public class ActionbarUtil {
	// Shared by all screens, and each setOnShouYeClickListener call replaces it. The click handler
	// reads it at click time, so the latest registration receives taps even on bars built earlier;
	// a null value makes the tap do nothing.
	public static OnShouYeClickListener mListener;

	// The switches match on these constants. C shares the value 2 with
	// CAR_LIST and so selects the same branch. OVERLAY has no case and falls through to default.
	public static final int HOME = 1, CAR_LIST = 2, WEBVIEW = 3, MY_STORE = 4,
			FABU = 5, LOGIN = 6, SEARCH = 7, STANDARD = 8, OVERLAY = 9, C = 2;

	public static void setOnShouYeClickListener(OnShouYeClickListener listener) {
		ActionbarUtil.mListener = listener;
	}

	/**
	 * 控制actionbar的样式
	 */
	public static void init(final BaseActivity activity, int type) {
		// Passing only DISPLAY_SHOW_CUSTOM sets the whole option mask to that one flag, so the
		// default title and home views are turned off and only the custom view is shown.
		activity.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		// 自定义的actionbar
		View mActionBarView = LayoutInflater.from(activity).inflate(
				R.layout.actionbar_layout, null);

		// 返回锚点
		TextView backTextView = (TextView) mActionBarView
				.findViewById(R.id.click_back);
		// 城市锚点
		LinearLayout cityTextLayout = (LinearLayout) mActionBarView
				.findViewById(R.id.city_text_layout);
		// 标题
		TextView mTitleView = (TextView) mActionBarView
				.findViewById(R.id.title);
		TextView cityTextView = (TextView) mActionBarView
				.findViewById(R.id.city_text);

		// 右侧按钮
		TextView tabBarRightTextView = (TextView) mActionBarView
				.findViewById(R.id.tab_bar_right);
		RelativeLayout searchBox = (RelativeLayout) mActionBarView
				.findViewById(R.id.search_box);
		// 设置图标
		ImageView imageSetting = (ImageView) mActionBarView
				.findViewById(R.id.tab_bar_setting);

		// 标题logo
		ImageView logoImage = (ImageView) mActionBarView
				.findViewById(R.id.home_logo_text);

		// 布局参数
		android.support.v7.app.ActionBar.LayoutParams mActionBarLP = new android.support.v7.app.ActionBar.LayoutParams(
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		// The city name stored in shared preferences when the bar is built; setCityName can
		// replace the label later without rebuilding the bar.
		String city = Store.getSharedPreferenceString("location_place_name");

		// 设置城市锚点
		cityTextView.setText(city);

		activity.getSupportActionBar().setCustomView(mActionBarView,
				mActionBarLP);

		// 首页左侧
		TextView shouye = (TextView) mActionBarView
				.findViewById(R.id.shouye_left_bar);

		// Each handled case sets visibility on every part it cares about, because a fresh inflate
		// starts from the layout's defaults. Parts a case leaves alone, such as the search box
		// outside SEARCH, keep those defaults. Unknown types, including OVERLAY, leave the layout
		// exactly as inflated.
		switch (type) {
		// 首页
		case HOME:
			shouye.setVisibility(View.GONE);
			backTextView.setVisibility(View.GONE);
			cityTextLayout.setVisibility(View.VISIBLE);
			tabBarRightTextView.setVisibility(View.GONE);
			imageSetting.setVisibility(View.GONE);
			mTitleView.setVisibility(View.GONE);
			logoImage.setVisibility(View.VISIBLE);
			break;
		// 车
		case CAR_LIST:
			shouye.setVisibility(View.GONE);
			backTextView.setVisibility(View.VISIBLE);
			cityTextLayout.setVisibility(View.GONE);
			tabBarRightTextView.setVisibility(View.VISIBLE);
			// Request code 99 tags the search screen's result when it returns to the host
			// activity's onActivityResult.
			tabBarRightTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							CarSearchActivity.class);
					activity.startActivityForResult(intent, 99);
				}
			});
			imageSetting.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
			logoImage.setVisibility(View.GONE);
			break;
		// webview
		case WEBVIEW:
			shouye.setVisibility(View.GONE);
			backTextView.setVisibility(View.VISIBLE);
			cityTextLayout.setVisibility(View.GONE);
			tabBarRightTextView.setVisibility(View.GONE);
			imageSetting.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
			logoImage.setVisibility(View.GONE);
			break;
		case MY_STORE:
			shouye.setVisibility(View.GONE);
			backTextView.setVisibility(View.GONE);
			cityTextLayout.setVisibility(View.VISIBLE);
			tabBarRightTextView.setVisibility(View.GONE);
			imageSetting.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.VISIBLE);
			logoImage.setVisibility(View.GONE);
			break;
		case FABU:
			shouye.setVisibility(View.GONE);
			backTextView.setVisibility(View.GONE);
			cityTextLayout.setVisibility(View.GONE);
			tabBarRightTextView.setVisibility(View.GONE);
			imageSetting.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
			logoImage.setVisibility(View.GONE);
			break;
		case LOGIN:
			shouye.setVisibility(View.VISIBLE);
			backTextView.setVisibility(View.GONE);
			cityTextLayout.setVisibility(View.GONE);
			tabBarRightTextView.setVisibility(View.GONE);
			imageSetting.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
			logoImage.setVisibility(View.GONE);
			break;
		// 搜索
		case SEARCH:
			shouye.setVisibility(View.GONE);
			backTextView.setVisibility(View.GONE);
			cityTextLayout.setVisibility(View.GONE);
			// The right button is hidden here and shown again below, so in SEARCH it ends up
			// visible, labelled 取消, and closes the activity instead of opening search.
			tabBarRightTextView.setVisibility(View.GONE);
			imageSetting.setVisibility(View.GONE);
			searchBox.setVisibility(View.VISIBLE);
			tabBarRightTextView.setVisibility(View.VISIBLE);
			tabBarRightTextView.setText("取消");
			tabBarRightTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			mTitleView.setVisibility(View.GONE);
			logoImage.setVisibility(View.GONE);
			break;

		case STANDARD:
			shouye.setVisibility(View.GONE);
			backTextView.setVisibility(View.VISIBLE);
			cityTextLayout.setVisibility(View.GONE);
			// The right button is shown with no handler; the caller attaches one through
			// setButtonRightListener and may relabel it with setButtonRightText.
			tabBarRightTextView.setVisibility(View.VISIBLE);
			imageSetting.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
			logoImage.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Back, home-left, city and settings handlers are attached for every type, even while
		// their views are hidden, so a later setType that reveals one of them gets a working
		// button.
		backTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		shouye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onShouyeClick(v);
				}
			}
		});

		cityTextLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CityListActivity.class);
				// Request code 90 identifies the city picker's result when it comes back to the
				// activity.
				activity.startActivityForResult(intent, 90);
			}
		});
		imageSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SettingActivity.class);
				CartierApplication application = (CartierApplication) activity
						.getApplication();
				// The current activity is registered with the application object before the
				// settings screen starts.
				application.registActivity(activity);
				activity.startActivity(intent);
			}
		});

	}

	// Needs the custom view installed by init, since getCustomView() returns null without one and
	// the lookup would throw. A null title throws at the equals call.
	public static void setTitle(BaseActivity activity, String title) {
		TextView tv = (TextView) activity.getSupportActionBar()
				.getCustomView().findViewById(R.id.title);
		ImageView logoImage = (ImageView) activity.getSupportActionBar()
				.getCustomView().findViewById(R.id.home_logo_text);
		// An exact match on this text swaps the title text for the logo image. Any other title
		// longer than 8 characters is cut: a 10-character title keeps its first 8 and gains "...",
		// so 11 are shown, while an 8-character title is shown unchanged. Length counts UTF-16
		// units.
		if (title.equals("百姓聚车商")) {
			tv.setVisibility(android.view.View.GONE);
			logoImage.setVisibility(android.view.View.VISIBLE);
		} else {
			String displayTitle = title.length() > 8 ? title.substring(0, 8)
					+ "..." : title;
			tv.setVisibility(android.view.View.VISIBLE);
			logoImage.setVisibility(android.view.View.GONE);
			tv.setText(displayTitle);

		}
	}

	// Changes only the label text; the preference value that init reads is left as it was.
	public static void setCityName(BaseActivity activity, String city) {
		TextView tv = (TextView) activity.getSupportActionBar()
				.getCustomView().findViewById(R.id.city_text);
		tv.setText(city);
	}

	public static void setButtonRightText(BaseActivity activity, String text) {
		TextView tv = (TextView) activity.getSupportActionBar()
				.getCustomView().findViewById(R.id.tab_bar_right);
		tv.setText(text);
	}

	// Replaces any handler init attached, such as CAR_LIST's search launcher or SEARCH's cancel.
	public static void setButtonRightListener(BaseActivity activity,
			OnClickListener onClickListener) {
		activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.tab_bar_right)
				.setOnClickListener(onClickListener);
	}

	// Toggles only the home-left, back, city, right-button and settings parts; title, logo and
	// search box stay as they were, and no listeners change. LOGIN, SEARCH, STANDARD and OVERLAY
	// fall to default and change nothing. Its MY_STORE branch hides the city part, whereas init's
	// MY_STORE branch shows it.
	public static void setType(BaseActivity activity, int type) {
		switch (type) {
		case HOME: {
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.shouye_left_bar)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.click_back)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.city_text_layout)
					.setVisibility(android.view.View.VISIBLE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_right)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_setting)
					.setVisibility(android.view.View.GONE);
			break;
		}
		case CAR_LIST: {
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.shouye_left_bar)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.click_back)
					.setVisibility(android.view.View.VISIBLE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.city_text_layout)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_right)
					.setVisibility(android.view.View.VISIBLE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_setting)
					.setVisibility(android.view.View.GONE);
			break;
		}
		case WEBVIEW:
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.shouye_left_bar)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.click_back)
					.setVisibility(android.view.View.VISIBLE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.city_text_layout)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_right)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_setting)
					.setVisibility(android.view.View.GONE);
			break;
		case MY_STORE: {
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.shouye_left_bar)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.click_back)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.city_text_layout)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_right)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_setting)
					.setVisibility(android.view.View.VISIBLE);
			break;
		}
		case FABU:
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.shouye_left_bar)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.click_back)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.city_text_layout)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_right)
					.setVisibility(android.view.View.GONE);
			activity.getSupportActionBar().getCustomView()
					.findViewById(R.id.tab_bar_setting)
					.setVisibility(android.view.View.GONE);
			break;

		default:
			break;
		}
	}

	// Receives taps on the home-left part, which init shows only for LOGIN.
	public interface OnShouYeClickListener {
		void onShouyeClick(View v);
	}

}
