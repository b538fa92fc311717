/*
 * Shows the current user's orders, as buyer or seller, in three swipeable pages: in progress,
 * finished and canceled. Each page is an InnernetListFragment set up through its arguments. The
 * in-progress page has a second row of tabs, UserTabWidget, which narrows the order status further
 * and is visible only while page 0 is shown. The state field tracks the status on screen and is
 * updated by the page and sub-tab listeners. On each resume, pending order notifications are
 * fetched; the one matching state is cleared, and each other one puts a red point on its status's
 * tab.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.PagerSlidingTabStrip;
import com.jalsaria.cartier.ui.widget.UserTabWidget;
import com.jalsaria.cartier.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity {
	private ViewPager viewPager;
	private int userType;
	/**
	 * These are the values of userType, and the intent extra under USER_TYPE picks one.
	 */
	public static int BUYER = 0;
	public static int SELLER = 1;
	public static String USER_TYPE = "user_type";
	/**
	 * Pages in order: 0 in progress, 1 finished, 2 canceled. The adapter, the listeners and
	 * changedTab all index this list by those positions.
	 */
	ArrayList<InnernetListFragment> fragments = new ArrayList<InnernetListFragment>();
	private PagerSlidingTabStrip tabs;
	private String userId;
	/**
	 * Order status currently on screen. onResume compares each notification's status with it to
	 * decide whether to clear the notification or show a red point.
	 */
	private int state;
	/**
	 * Last status picked on the sub tab row, restored into state when the user swipes back to page
	 * 0.
	 */
	private int subTabState = IntranetConstant.ORDER_STATUS_WAIT;
	private UserTabWidget tabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		userId = CartierApplication.loadCurrentCustomer().getId();
		ActionbarUtil.init(this, 3);
		// A missing extra falls back to SELLER, so only an explicit 0 gives the buyer view and
		// title.
		userType = getIntent().getIntExtra(USER_TYPE, SELLER);
		if(userType==BUYER){
			ActionbarUtil.setTitle(this, "买家订单信息");
		} else {
			ActionbarUtil.setTitle(this, "卖家订单信息");
		}
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					tabWidget.setVisibility(View.VISIBLE);
					fragments.get(0).setOrderType(userType, IntranetConstant.ORDER_STATUS_WAIT);
				} else {
					tabWidget.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// getItem reads fragments, which is filled just below, so all three must be in the list
		// before the pager requests pages.
		MyViewPagerAdapter mMyViewPagerAdapter = new MyViewPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(mMyViewPagerAdapter);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		InnernetListFragment mForSalingListFragment = new InnernetListFragment();
		Bundle bundle0 = new Bundle();
		bundle0.putInt("dataType", IntranetConstant.ORDER_STATUS_WAIT);
		bundle0.putInt("userType", userType);
		mForSalingListFragment.setArguments(bundle0);
		fragments.add(mForSalingListFragment);

		InnernetListFragment mSoldListFragment = new InnernetListFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("dataType", IntranetConstant.ORDER_STATUS_FINISHED);
		bundle1.putInt("userType", userType);
		mSoldListFragment.setArguments(bundle1);
		fragments.add(mSoldListFragment);

		InnernetListFragment mGoneListFragment = new InnernetListFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("dataType", IntranetConstant.ORDER_STATUS_CANCELED);
		bundle2.putInt("userType", userType);
		mGoneListFragment.setArguments(bundle2);
		fragments.add(mGoneListFragment);

		tabs.setViewPager(viewPager);
		tabs.setTextSize(DisplayUtil.dip2px(mContext, 18));
		tabs.setTabPaddingTopBottom(DisplayUtil.dip2px(mContext, 15));
		tabs.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 25));
		tabs.setBackgroundResource(R.color.transparent);
		tabs.setTypeface(null, Typeface.BOLD);
		tabs.setTextColorResource(R.color.slow_gray);
		tabs.setSelectedTextColorResource(R.color.main_tab_blue);
		tabs.setDividerColorResource(R.color.color_hint);
		tabs.setDividerPadding(DisplayUtil.dip2px(mContext, 12));
		tabs.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabs.setIndicatorColor(getResources().getColor(R.color.main_tab_blue));
		tabs.setIndicatorHeight(DisplayUtil.dip2px(mContext, 3));
		tabs.setUnderlineHeight(DisplayUtil.dip2px(mContext, 1));
		tabs.setShouldExpand(true);
		tabs.setHorizontalScrollBarEnabled(false);
		// Switching pages updates state, and opening the finished or canceled page clears that
		// status's notifications. Page 0 restores the sub tab status from subTabState and clears
		// nothing.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				Log.v("tinglog", "p:" + arg0 + " id" + tabs.getTabRedPointUid(arg0));
				switch (arg0) {
				case 0:
					state = subTabState;
					break;
				case 1:
					state = IntranetConstant.ORDER_STATUS_FINISHED;
					AVOSUtils.clearNotification(userId, IntranetConstant.ORDER_STATUS_FINISHED, userType == BUYER ? true:false);
					break;
				case 2:
					state = IntranetConstant.ORDER_STATUS_CANCELED;
					AVOSUtils.clearNotification(userId, IntranetConstant.ORDER_STATUS_CANCELED, userType == BUYER ? true:false);
					break;
				default:
					break;
				}
			}
		});
		// Sub tab indices start at 1, with 1 for the waiting status and 2, 3 and 4 for confirm,
		// failed and cancel. The same indices are used for red points in onResume and for
		// selection in changedTab.
		tabWidget = (UserTabWidget) findViewById(R.id.user_store_tab);
		tabWidget.setVisibility(View.VISIBLE);
		tabWidget.setTabSelected(1);
		state = IntranetConstant.ORDER_STATUS_WAIT;
		tabWidget.setOnTabChangeListener(new UserTabWidget.OnTabClickListener() {

			@Override
			public void onTabClick(int index) {
				// Any index other than 2, 3 or 4 falls to the waiting status; for example, index 1
				// gives ORDER_STATUS_WAIT.
				switch (index) {
				case 2:
					state = IntranetConstant.ORDER_STATUS_CONFIRM;
					break;
				case 3:
					state = IntranetConstant.ORDER_STATUS_FAILED;
					break;
				case 4:
					state = IntranetConstant.ORDER_STATUS_CANCEL;
					break;
				default:
					state = IntranetConstant.ORDER_STATUS_WAIT;
				}
				subTabState = state;
				fragments.get(0).setOrderType(userType, state);
				AVOSUtils.clearNotification(userId, state, userType == BUYER);
			}

		});
		// This replaces the pager listener set earlier. Calling super keeps the tab strip's own
		// page tracking, while the override only shows or hides the sub tab row.
		viewPager.setOnPageChangeListener(tabs.new PageListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if (position == 0) {
					tabWidget.setVisibility(View.VISIBLE);
				} else {
					tabWidget.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so red points are refreshed each time the user returns. The flag
		// is true only in the buyer view.
		AVOSUtils.getOrderNotification(userId, userType == BUYER ? true:false, new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// A null or empty list leaves every tab as it is, and the exception is not
				// inspected.
				if (avObjects == null || avObjects.size() <= 0) {
					return;
				}

				for (AVObject av : avObjects) {
					Log.v("tinglog", "getOrderNotification:" + av.getInt("state"));
					// A notification for the status on screen is cleared at once instead of
					// marked. For example, with ORDER_STATUS_FINISHED showing, a finished
					// notification is cleared, while a canceled one puts a red point on main page
					// 2.
					if(av.getInt("state") == state){
						AVOSUtils.clearNotification(userId, state, userType == BUYER);
					} else {
						// Sub tab statuses mark tabWidget at indices 1 to 4, while finished and
						// canceled mark the main strip at pages 1 and 2. Statuses not listed are
						// ignored.
						switch(av.getInt("state")){
						case IntranetConstant.ORDER_STATUS_WAIT:
							tabWidget.setTabRedPoint(1, av.getObjectId());
							break;
						case IntranetConstant.ORDER_STATUS_CONFIRM:
							tabWidget.setTabRedPoint(2, av.getObjectId());
							break;
						case IntranetConstant.ORDER_STATUS_CANCEL:
							tabWidget.setTabRedPoint(4, av.getObjectId());
							break;
						case IntranetConstant.ORDER_STATUS_FAILED:
							tabWidget.setTabRedPoint(3, av.getObjectId());
							break;
						case IntranetConstant.ORDER_STATUS_CANCELED:
							tabs.setTabRedPoint(2, av.getObjectId());
							break;
						case IntranetConstant.ORDER_STATUS_FINISHED:
							tabs.setTabRedPoint(1, av.getObjectId());
							break;
						}
					}
				}
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code with RESULT_OK moves the view. A missing orderState extra reads
		// as 0 and is passed to changedTab like any other value.
		if(requestCode == REQUEST_CODE_ASK_CANCEL_OR_KEFU && resultCode == RESULT_OK){
			int orderState = data.getIntExtra("orderState", 0);
			changedTab(orderState);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sub tab statuses select page 0 and the matching sub tab. Canceled and finished select pages
	 * 2 and 1 and reload those fragments. A status matching no case changes nothing.
	 */
	public void changedTab(int state){
		switch(state){
		case IntranetConstant.ORDER_STATUS_WAIT:
			viewPager.setCurrentItem(0);
			tabWidget.setTabSelected(1);
			break;
		case IntranetConstant.ORDER_STATUS_CONFIRM:
			viewPager.setCurrentItem(0);
			tabWidget.setTabSelected(2);
			break;
		case IntranetConstant.ORDER_STATUS_CANCEL:
			viewPager.setCurrentItem(0);
			tabWidget.setTabSelected(4);
			break;
		case IntranetConstant.ORDER_STATUS_FAILED:
			viewPager.setCurrentItem(0);
			tabWidget.setTabSelected(3);
			break;
		case IntranetConstant.ORDER_STATUS_CANCELED:
			viewPager.setCurrentItem(2);
			fragments.get(2).setOrderType(userType, IntranetConstant.ORDER_STATUS_CANCELED);
			break;
		case IntranetConstant.ORDER_STATUS_FINISHED:
			viewPager.setCurrentItem(1);
			fragments.get(1).setOrderType(userType, IntranetConstant.ORDER_STATUS_FINISHED);
			break;
		}
	}
	public static final int REQUEST_CODE_ASK_CANCEL_OR_KEFU = 222;

	/**
	 * Serves the prebuilt fragments. The count of 3 must match both the size of fragments and the
	 * length of titleTabs, or getItem and getPageTitle would index past their ends.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		String[] titleTabs = { "交易中", "已完成", "已取消"};

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleTabs[position];
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
