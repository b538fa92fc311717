/*
 * Hosts the intranet car list fragment in one of three modes picked by the "car_type" intent
 * extra: 1 shows saved intranet cars, 0 (also the value when the extra is missing) browses the
 * dealer intranet with a filter bar, and any other value shows the user's own ads behind three
 * status tabs. Filter-bar choices arrive through a Handler and tab clicks arrive through a
 * listener, and both end by handing a filter map to the fragment's setFilter. The state field
 * records which status tab is open. onResume uses it to decide which ad notifications to clear and
 * which to show as red points on the other tabs. Tab titles can be refreshed with counts through
 * updateTabBarText or initTabBarWidget, and area picks returned from another screen are passed to
 * the fragment in onActivityResult.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.CarListTabBarWidget;
import com.jalsaria.cartier.ui.widget.UserTabWidget;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/*
 * 车辆内网页面
 */
public class InnerNetListActivity extends BaseActivity {
    /**
     * Label for the right action-bar button, which is only set in mode 0.
     */
    final String rightText = "我的内网";
    /**
     * Opens MyInnerNetActivity from the right action-bar button.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, MyInnerNetActivity.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * After the activity is recreated, the fragment manager may already hold this fragment, so
     * onCreate looks it up before creating a new one.
     */
    private InnernetListFragment mAdList;
    private UserTabWidget tabWidget;
    private CarListTabBarWidget filterWidget;
    FragmentTransaction ft;
    /**
     * Ad status of the open tab. It is set only in the own-ads mode and is compared against each
     * notification's state in onResume. In the other two modes it keeps the int default of 0.
     */
    private int state;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_layout);
        userId = CartierApplication.loadCurrentCustomer().getId();

        // Reusing an existing fragment keeps a second copy from being added to frame_content when
        // the activity is recreated.
        mAdList = (InnernetListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (mAdList == null) {
            ft = getSupportFragmentManager().beginTransaction();
            mAdList = new InnernetListFragment();
            ft.add(R.id.frame_content, mAdList).show(mAdList).commit();
        }
        tabWidget = (UserTabWidget) findViewById(R.id.user_store_tab);
        filterWidget = (CarListTabBarWidget) findViewById(R.id.filter_bar);

        // Any value other than 0 or 1 falls into the own-ads branch below.
        int type = getIntent().getIntExtra("car_type", 0);
        if (1 == type) {
            ActionbarUtil.init(this, 3);
            ActionbarUtil.setTitle(InnerNetListActivity.this, "内网收藏车辆");
        } else if (0 == type) {
            ActionbarUtil.init(this, ActionbarUtil.STANDARD);
            ActionbarUtil.setTitle(InnerNetListActivity.this, "车商内网");
            ActionbarUtil.setButtonRightText(InnerNetListActivity.this, rightText);
            ActionbarUtil.setButtonRightListener(InnerNetListActivity.this, onClickListener);
            filterWidget.setVisibility(View.VISIBLE);
            filterWidget.setType("intranet_car");
            filterWidget.setHandler(filterHandler);
            filterWidget.setIntranetMode();
        } else {
            ActionbarUtil.init(this, 3);
            ActionbarUtil.setTitle(InnerNetListActivity.this, "已发布车辆");

            tabWidget.setVisibility(View.VISIBLE);
            tabWidget.setTabSelected(1);
            // Keeps state in line with tab 1, which is selected on the line above.
            state = IntranetConstant.AD_STATUS_SUCCESS;
            tabWidget.setOnTabChangeListener(new UserTabWidget.OnTabClickListener() {
                @Override
                public void onTabClick(int type) {
                    // Each click starts from a new map, so only "stat" (plus "insale_ad_only" for
                    // tab 2) reaches the fragment and keys from earlier filters are not carried
                    // over. Tabs map as 1 to success, 2 to in sell and 3 to failed. Opening a tab
                    // also clears that status's notification for the user. An unknown tab number
                    // still passes an empty map to setFilter.
                    HashMap<String, Object> filters = new HashMap<String, Object>();
                    switch (type) {
                        case 1:
                            state = IntranetConstant.AD_STATUS_SUCCESS;
                            AVOSUtils.clearNotification(userId, state);
                            filters.put("stat", IntranetConstant.AD_STATUS_SUCCESS);
                            filters.remove("insale_ad_only");
                            break;

                        case 2:
                            state = IntranetConstant.AD_STATUS_INSELL;
                            AVOSUtils.clearNotification(userId, state);
                            filters.put("stat", IntranetConstant.AD_STATUS_INSELL);
                            filters.put("insale_ad_only", true);
                            break;

                        case 3:
                            state = IntranetConstant.AD_STATUS_FAILED;
                            AVOSUtils.clearNotification(userId, state);
                            filters.put("stat", IntranetConstant.AD_STATUS_FAILED);
                            filters.remove("insale_ad_only");
                            break;

                        default:
                            break;
                    }

                    mAdList.setFilter(filters);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A notification whose state matches the open tab is cleared at once. For any other state
        // the matching tab (success 1, in sell 2, failed 3) gets a red point tagged with the
        // notification's object id. States outside those three are skipped, and a null or empty
        // list leaves the tabs alone.
        AVOSUtils.getAdNotification(userId, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (null != list && 0 < list.size()) {
                    for (AVObject av : list) {
                        Log.v("tinglog", "getAdNotification:" + av.getInt("state"));
                        if (av.getInt("state") == state) {
                            AVOSUtils.clearNotification(userId, state);
                        } else {
                            switch (av.getInt("state")) {
                                case IntranetConstant.AD_STATUS_SUCCESS:
                                    tabWidget.setTabRedPoint(1, av.getObjectId());
                                    break;
                                case IntranetConstant.AD_STATUS_FAILED:
                                    tabWidget.setTabRedPoint(3, av.getObjectId());
                                    break;
                                case IntranetConstant.AD_STATUS_INSELL:
                                    tabWidget.setTabRedPoint(2, av.getObjectId());
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives filter-bar choices. It starts from the fragment's current filter, so keys such as
     * city and price stay in place across messages, and always forces "stat" to the success
     * status. what 1 carries a CityModel and what 3 carries a price range. Other codes change
     * "stat" but do not call setFilter.
     */
    private Handler filterHandler = new Handler() {
        public void handleMessage(Message message) {
            HashMap<String, Object> filters = mAdList.getFilter();
            filters.put("stat", IntranetConstant.AD_STATUS_SUCCESS);

            switch (message.what) {
                case 1:
                    CityModel selectedCity = (CityModel) message.obj;
                    // A city whose name contains "全国" drops the city filter. Any other name
                    // filters by that name.
                    if (!(selectedCity.getName().contains("全国"))) {
                        filters.put("city", selectedCity.getName());
                    } else {
                        filters.remove("city");
                    }

                    mAdList.setFilter(filters);
                    break;

                case 3:
                    int min;
                    int max;
                    ArrayValueMetaData valueMetaData = (ArrayValueMetaData) message.obj;
                    // value[0] is the minimum and value[1] the maximum. A null entry leaves that
                    // bound as it was, and 0 or less removes it. For example ["5", "0"] sets
                    // price_min to 5 and removes price_max. Non-numeric text is caught here: any
                    // bound set before it stays, a bad minimum skips the maximum check, and the
                    // list is still refreshed below.
                    try {
                        if (null != valueMetaData.value[0]) {
                            min = Integer.valueOf(valueMetaData.value[0]);
                            if (min > 0) {
                                filters.put("price_min", min);
                            } else {
                                filters.remove("price_min");
                            }
                        }

                        if (null != valueMetaData.value[1]) {
                            max = Integer.valueOf(valueMetaData.value[1]);
                            if (max > 0) {
                                filters.put("price_max", max);
                            } else {
                                filters.remove("price_max");
                            }
                        }
                    } catch (NumberFormatException e) {
                    }

                    mAdList.setFilter(filters);
                    break;

                default:
                    break;
            }

            super.handleMessage(message);
        }
    };

    /**
     * Writes num into the title of the tab whose status matches filters' "stat", e.g. the in-sell
     * status with num 4 sets tab 2 to "交易中(4)". "stat" must be present, because a missing key
     * unboxes null to int and throws. Statuses other than the three are ignored.
     */
    public void updateTabBarText(HashMap<String, Object> filters, int num) {
        int state = (Integer) filters.get("stat");
        switch (state) {
            case IntranetConstant.AD_STATUS_SUCCESS:
                tabWidget.setTabName(1, "已发布(" + num + ")");
                break;

            case IntranetConstant.AD_STATUS_INSELL:
                tabWidget.setTabName(2, "交易中(" + num + ")");
                break;

            case IntranetConstant.AD_STATUS_FAILED:
                tabWidget.setTabName(3, "发布失败(" + num + ")");
                break;

            default:
                break;
        }
    }

    /**
     * Starts three separate count queries for the user's successful, in-sell and failed ads, each
     * built on its own map. Results come back on their own and may arrive in any order. A query
     * that fails leaves its tab title unchanged.
     */
    public void initTabBarWidget(String uId) {
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("user_id", uId);
        filters.put("stat", IntranetConstant.AD_STATUS_SUCCESS);
        //set in post count
        AVOSUtils.getAdNum(filters, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (null == e) {
                    tabWidget.setTabName(1, "已发布(" + i + ")");
                }
            }
        });
        //set in sell count
        filters = new HashMap<String, Object>();
        filters.put("user_id", uId);
        filters.put("stat", IntranetConstant.AD_STATUS_INSELL);
        AVOSUtils.getAdNum(filters, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (null == e) {
                    tabWidget.setTabName(2, "交易中(" + i + ")");
                }
            }
        });
        //set post failed count
        filters = new HashMap<String, Object>();
        filters.put("user_id", uId);
        filters.put("stat", IntranetConstant.AD_STATUS_FAILED);
        AVOSUtils.getAdNum(filters, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (null == e) {
                    tabWidget.setTabName(3, "发布失败(" + i + ")");
                }
            }
        });
    }

    /**
     * Runs for every request and result code. If the returned intent carries "intent_key", the
     * value must be a List of areas. It goes to the fragment through setAreaParam and also through
     * a what-1 message to receiveMessage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Serializable area;

        if (null != data) {
            area = data.getSerializableExtra("intent_key");
            if (null != area) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = area;
                mAdList.setAreaParam((List) area);
                mAdList.receiveMessage(msg);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
