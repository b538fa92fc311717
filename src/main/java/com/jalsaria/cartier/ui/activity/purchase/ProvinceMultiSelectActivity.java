/*
 * Lets the user pick purchase areas in a ProvinceMultiSelectWidget and returns the picked
 * CityModel list to the calling screen. The intent extras "from", "intent_list_limit" and
 * "intent_list_select" set up the widget. The widget reports back through the handler: a change in
 * the count updates the confirm button's label, and MSG_ERROR shows a warning that cannot be
 * cancelled. Confirm returns the list under "intent_key" with RESULT_OK, but only when at least
 * one city is picked.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.ProvinceMultiSelectWidget;
import com.jalsaria.cartier.ui.widget.WinToast;

import java.io.Serializable;
import java.util.List;

public class ProvinceMultiSelectActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ProvinceMultiSelectWidget frameLayout = new ProvinceMultiSelectWidget(this);
		frameLayout.setHandler(handler);
		setContentView(frameLayout);
		int fromType = getIntent().getIntExtra("from", 0);
		frameLayout.setType(fromType);
		List<String> areaList = (List<String>) getIntent().getSerializableExtra("intent_list_limit");
		List<String> areaListSelect = (List<String>) getIntent().getSerializableExtra("intent_list_select");
		// The area limit is applied only when a limit list was passed. The preselected list is
		// passed along as it is and may be null.
		if(areaList!=null)
			frameLayout.setAreaLimit(areaList,areaListSelect);
		
		ActionbarUtil.init(this, ActionbarUtil.STANDARD);
		ActionbarUtil.setTitle(this, "收车区域");
		ActionbarUtil.setButtonRightText(this, "确认");
		ActionbarUtil.setButtonRightListener(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<CityModel> list = frameLayout.getSelectList();
				// With nothing picked, the screen stays open and shows a toast instead of
				// returning a result.
				if (list.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("intent_key", (Serializable) list);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					WinToast.toast(mContext, "至少选择一个城市");
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// 8: selection count changed, 100: selection limit reached
			if (message.what == FilterConsts.MSG_AREA_SELECT) {
				// The widget must send the new count as an Integer in message.obj.
				int count = (Integer) message.obj;
				setRightButton(count);
			} else if (message.what == FilterConsts.MSG_ERROR) {

				Dialog dialog = DialogUtil.getWarnDialog(ProvinceMultiSelectActivity.this, "只能为您选择3个收车区域哟！");
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	};

	/**
	 * Example: a count of 2 shows "确认(2)", and a count of 0 shows the plain "确认".
	 */
	public void setRightButton(int count) {
		if (count > 0) {
			ActionbarUtil.setButtonRightText(this, "确认(" + count + ")");
		} else {
			ActionbarUtil.setButtonRightText(this, "确认");
		}
	}

}
