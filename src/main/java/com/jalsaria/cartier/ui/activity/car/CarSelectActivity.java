/*
 * Shows a CarBrandSelectWidget as the whole content view and returns the user's choice to the
 * caller as a result. The loading dialog opens at start, and the widget's handler messages then
 * open or close it. The "from" extra picks the widget's list type: 1 for AccruateFilterActivity, 3
 * for PurchasePostActivity, and the widget default otherwise. Any message other than load start or
 * load finished is taken as a selection, so its HashMap object is returned under FILTER_OBJECT
 * with RESULT_OK.
 */
package com.jalsaria.cartier.ui.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.CarBrandSelectWidget;

import java.util.HashMap;

public class CarSelectActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CarBrandSelectWidget selectWidget = new CarBrandSelectWidget(this, true);
		// The handler is set before the widget is used as the content view, so its first load
		// messages are received.
		selectWidget.setHandler(handler);
		if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
		String from = getIntent().getStringExtra("from");
		if (from != null && from.equals("AccruateFilterActivity")) {
			selectWidget.setListType(1);
		} else if(from != null && from.equals("PurchasePostActivity")) {
		    selectWidget.setListType(3);
		}
		setContentView(selectWidget);
		ActionbarUtil.init(this, 3);
        ActionbarUtil.setTitle(this, getString(R.string.car_series_select));
	}
	
	/**
	 * Message codes come from FilterConsts; every code other than 10 and 11 falls into the
	 * selection branch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FilterConsts.MSG_LOAD_FINISHED) {
				if (mLoadingDialog.isShowing()) {
		            mLoadingDialog.dismiss();
		        }
			} else if (msg.what == FilterConsts.MSG_LOAD_START) {
				if (!mLoadingDialog.isShowing()) {
		            mLoadingDialog.show();
		        }
			} else {
				HashMap<String, Object> postCarMap = (HashMap<String, Object>) msg.obj;
				Intent intent = new Intent();
				intent.putExtra(FilterConsts.FILTER_OBJECT, postCarMap);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
}
