/*
 * Hosts the car list screen by placing one CommonCarListFragment in the frame_content container
 * and setting the action bar title from the launching Intent. When a result comes back with
 * request code 99 and RESULT_OK, it reads the filter type from the returned Intent and relays the
 * data to the fragment's handler as messages. Type 6 carries a single keyword, the form
 * CarSearchActivity returns. Type 7 carries a parameter map, a title and an optional
 * selected-filter string.
 */
package com.jalsaria.cartier.ui.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.fragment.CommonCarListFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;

import java.util.HashMap;

public class CarListActivity extends BaseActivity {
    public static final String ACTIVITY_TITLE = "actiivty_title";
    public static final String CAR_TYPE = "car_type";
    String title;
    FragmentTransaction ft;

    private Fragment mCarListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        // A missing extra leaves the title null.
        title = getIntent().getStringExtra(ACTIVITY_TITLE);
        ActionbarUtil.init(this, ActionbarUtil.CAR_LIST);
        ActionbarUtil.setTitle(this, title);
        // After the activity is recreated, the fragment manager has already restored the fragment
        // into this container, so it is reused here rather than a second copy being stacked on
        // top.
        mCarListFragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (mCarListFragment == null) {
            ft = getSupportFragmentManager().beginTransaction();
            mCarListFragment = new CommonCarListFragment();
            ft.add(R.id.frame_content, mCarListFragment).show(mCarListFragment).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request code 99 is handled; any other result is passed straight to the
            // superclass.
            if (requestCode == 99) {
                // A missing type reads as 0, which matches no branch, so nothing is sent to the
                // fragment.
                int type = data.getIntExtra(FilterConsts.FILTER_TYPE, 0);
                if (type == 6) {
                    ActionbarUtil.setTitle(this,"搜索结果");
                    // The keyword goes to the fragment as the object of an MSG_KEY message.
                    String title = (String) data.getSerializableExtra(FilterConsts.FILTER_OBJECT);
                    ((CommonCarListFragment)mCarListFragment).handler.obtainMessage(FilterConsts.MSG_KEY, title).sendToTarget();
                } else if (type == 7) {
                    ActionbarUtil.setTitle(this,"搜索结果");
                    // The parameter map is read first but sent last, after the layout messages.
                    HashMap<String, Object> param = (HashMap) data.getSerializableExtra(FilterConsts.FILTER_OBJECT);
                    ((CommonCarListFragment)mCarListFragment).handler.obtainMessage(FilterConsts.MSG_BRAND_LAYOUT_SET, data.getSerializableExtra(FilterConsts.FILTER_TITLE)).sendToTarget();
                    // The selected-filter message is sent only when this string is non-empty. The
                    // handler receives the messages in the order posted: brand layout title, then
                    // the optional selection layout, then the MSG_ACCURATE parameters.
                    String selectedFilters = (String) data.getSerializableExtra(FilterConsts.FILTER_KEY);
                    if (!TextUtils.isEmpty(selectedFilters)) {
                        ((CommonCarListFragment)mCarListFragment).handler.obtainMessage(FilterConsts.MSG_SELECT_LAYOUT_SET, selectedFilters).sendToTarget();
                    }
                    ((CommonCarListFragment)mCarListFragment).handler.obtainMessage(FilterConsts.MSG_ACCURATE, param).sendToTarget();
                }
            }
        }
        // The superclass call lets the fragment framework deliver results meant for fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
