/*
 * Hosts a CitySelectWidget and reacts to the messages it posts to the handler. A province message
 * only stores the province. A city message (what == 1) builds the result intent with CITY_TYPE and
 * the city, adds the stored province when the caller asked for it through the "intent_key" extra,
 * and finishes. A province must therefore arrive before the city for it to be included.
 */
package com.jalsaria.cartier.ui.activity.gps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.CitySelectWidget;

@SuppressLint("DefaultLocale")
public class CityListActivity extends BaseActivity {
	/**
	 * Sent back under "filter_type" so the caller can tell this result comes from city selection.
	 */
	public static final int CITY_TYPE = 5;
	public CityModel province;
	public Boolean needProvince = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// city selected
			case 1:
				CityModel city = (CityModel) message.obj;
				Intent intent = new Intent();
				intent.putExtra("filter_type", CITY_TYPE);
				intent.putExtra("filter_object", city);
				// The province is added only when the caller requested it and a province message
				// came earlier. Otherwise the result carries just the city.
				if (needProvince && province != null){
					intent.putExtra("filter_object_second", province);}
				setResult(RESULT_OK, intent);
				finish();
				break;
			// province selected
			case FilterConsts.MSG_PROVINCE:
				province = (CityModel) message.obj;
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needProvince = getIntent().getBooleanExtra("intent_key", false);
		CitySelectWidget selectPage = new CitySelectWidget(this);
		// The handler is attached before the widget is shown, so every selection reaches
		// handleMessage.
		selectPage.setHandler(handler);
		setContentView(selectPage);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, getString(R.string.car_location_select));
	}
}
