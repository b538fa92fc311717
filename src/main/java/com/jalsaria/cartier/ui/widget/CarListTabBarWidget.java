/*
 * Tab bar above a car list with brand, price, location and sort tabs, plus a button that opens
 * AccurateFilterActivity for a result. Tapping a tab dismisses any open popup and shows a new
 * PopupWindow under that tab. The popup holds a selector widget that is created on first use and
 * then reused, and each selector reports its choice as a Message to the internal handler. The
 * handler dismisses the popup, updates and highlights the tab's label, and forwards the choice to
 * the handler given to setHandler, so setHandler must be called before any selection is made. The
 * hosting Context must be a BaseActivity.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.car.AccurateFilterActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.adapter.StringListAdapter;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.CarBrandSelectWidget;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.PriceSelectWidget;
import com.jalsaria.cartier.utils.CarInfoUtil;

import java.util.HashMap;

public class CarListTabBarWidget extends LinearLayout{
	
	/**
	 * Type strings for setType; only NATIONAL_CAR and INTRANET_CAR change anything there.
	 */
	public static final String NATIONAL_CAR = "national_car";
	public static final String HU_CAR = "hu_car";
	public static final String INTRANET_CAR = "intranet_car";
	public static final String PERSONAL_CAR = "personal_car";
	private TextView mCarTypeTextView;
	private TextView mCarLocationTextView;
	private TextView mCarSortTextView;
	/**
	 * Hosting activity, used to build the selectors and to start the filter activity so that its
	 * result returns to that activity.
	 */
	private BaseActivity mContext;
	private TextView mCarPriceTextView;
	private CarBrandSelectWidget carSelectView;
	private RelativeLayout mCarLocationLayout;
	private RelativeLayout mCarTypeLayout;
	private RelativeLayout mCarPriceLayout;
	private RelativeLayout mCarSortLayout;
	private RelativeLayout mCarFilterLayout;
	/**
	 * The popup currently or last shown; each tab tap replaces it with a new instance.
	 */
	private PopupWindow popupWindow;
	private PriceSelectWidget priceSelectWidget;
	private CitySelectWidget citySelectWidget;
	private ListView listView;

	private ImageView mPriceArrow;
	private ImageView mSortArrow;
	private ImageView mBrandArrow;

	/**
	 * Request code the hosting activity's onActivityResult receives back from
	 * AccurateFilterActivity.
	 */
	public static final int REQUEST_CODE = 99;

	private int click = 0;
	/**
	 * One listener shared by all five tab layouts, dispatching on the tapped view's id.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v("tinglog", v.getId() + "");
			// Closes the previous dropdown first so at most one is open at a time.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.car_list_type_layout:
				// Brand selector built once and kept; restartSelect resets it each time it is
				// opened.
				if (carSelectView == null) {
					carSelectView = new CarBrandSelectWidget(mContext, false);
					carSelectView.setHandler(handler);
					carSelectView.setListType(1);
				}
				carSelectView.restartSelect();


				// Passing focusable true and setting a background drawable, here fully
				// transparent, lets the popup be dismissed by an outside touch or by the back key.
				popupWindow = new PopupWindow(carSelectView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				// The brand arrow points up while the popup is open and is reset when it is
				// dismissed.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mBrandArrow.setBackgroundResource(R.drawable.black_arrow);
					}
				});
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
				popupWindow.showAsDropDown(mCarTypeLayout);
				mBrandArrow.setBackgroundResource(R.drawable.black_arrow_up);
				break;
			case R.id.car_list_price_layout:
				if (priceSelectWidget == null) {
					priceSelectWidget = new PriceSelectWidget(mContext);
					priceSelectWidget.setHandler(handler);
				}
				// Unlike the other tabs, the price popup is MATCH_PARENT tall, filling the space
				// below the tab.
				popupWindow = new PopupWindow(priceSelectWidget, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
				popupWindow.showAsDropDown(mCarPriceLayout);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mPriceArrow.setBackgroundResource(R.drawable.black_arrow);
					}
				});
				mPriceArrow.setBackgroundResource(R.drawable.black_arrow_up);
				break;
			case R.id.car_location_layout:
				// City selector built once; intranet mode is applied here if it was already set,
				// and setIntranetMode covers later calls. This tab has no arrow to flip.
				if (citySelectWidget == null) {
					citySelectWidget = new CitySelectWidget(mContext);
					if (isIntranetMode) {
						citySelectWidget.setIntranetMode();
				}
					citySelectWidget.setHandler(handler);
					citySelectWidget.setFilter();
				}
				popupWindow = new PopupWindow(citySelectWidget, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
				popupWindow.showAsDropDown(mCarLocationLayout);
				break;
			case R.id.car_sort_layout:
				// Sort list built once from FilterConsts.sortList; tapping a row posts MSG_SORT
				// with the row position to the internal handler.
				if (listView == null) {
					listView = new ListView(mContext);
					listView.setBackgroundResource(R.color.white);
					StringListAdapter adapter = new StringListAdapter(mContext, FilterConsts.sortList);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							handler.sendMessage(handler.obtainMessage(FilterConsts.MSG_SORT, position));
						}
					});
				}
				popupWindow = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
				popupWindow.showAsDropDown(mCarSortLayout);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mSortArrow.setBackgroundResource(R.drawable.black_arrow);
					}
				});
				mSortArrow.setBackgroundResource(R.drawable.black_arrow_up);
				break;
			case R.id.car_filter_accurate_layout:
				// The result goes to mContext's onActivityResult under REQUEST_CODE, not to this
				// widget.
				Intent intent = new Intent(mContext, AccurateFilterActivity.class);
				mContext.startActivityForResult(intent, REQUEST_CODE);
				break;
			default:	
				break;
			}
		}
	};
	
	/**
	 * Receives every forwarded selection; set through setHandler.
	 */
	private Handler fragmentHandler;
	/**
	 * Bound to the looper of the thread that constructs the widget; selectors post their choices
	 * here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each selection closes the dropdown that produced it.
			popupWindow.dismiss();
			Log.v("tinglog", msg.toString());
			switch (msg.what) {
			case FilterConsts.MSG_BRAND://brand
				HashMap<String, Object> struct = (HashMap<String, Object>) msg.obj;
				// The event's action string tells which level was picked: Filterbrand_1 reads the
				// brand key, _2 the series key and _3 the model key from the struct; any other
				// action leaves car null.
				EventInfo info = CarInfoUtil.createBrandTrackInfo(mContext, struct);
				TrackInfo trackInfo = TrackInfo.getInstance();
				trackInfo.addEvent(info);
				CarType car = null;
				if (info.action.equals("Filterbrand_1")) {
					car = (CarType) struct.get("车品牌");
				}
				else if (info.action.equals("Filterbrand_2")) {
					car = (CarType) struct.get("车系列");
				}
				else if (info.action.equals("Filterbrand_3")) {
					car = (CarType) struct.get("车型");
				}

				// With no choice, the label is reset to the unlimited-brand text without changing
				// its color, and null is forwarded.
				if (car == null) {
					mCarTypeTextView.setText("不限品牌");
					// The message is obtained from this handler, but sendMessage retargets it, so
					// fragmentHandler receives it with the same what code.
					fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_BRAND, car));
				} else {
					// Long names are split into two lines of five characters: a 7-character name
					// shows as 5, a newline, then 2; names of 10 or more characters are cut to
					// their first 10.
					if (car.getName().length() >= 5) { //名称过长进行文字拆分
						if (car.getName().length() >= 10) {
							mCarTypeTextView.setText(car.getName().substring(0, 5) + "\n" + car.getName().substring(5, 10));
						}
						else {
							mCarTypeTextView.setText(car.getName().substring(0, 5) + "\n" + car.getName().substring(5, car.getName().length()));
						}
					} else {
						mCarTypeTextView.setText(car.getName());
					}
					mCarTypeTextView.setTextColor(getResources().getColor(R.color.main_tab_blue));
					fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_BRAND, car));
				}
				break;
			case FilterConsts.MSG_AREA: //place
				CityModel city = (CityModel) msg.obj;
				mCarLocationTextView.setText(city.getName());
				mCarLocationTextView.setTextColor(getResources().getColor(R.color.main_tab_blue));
				fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_AREA, city));
				break;
			case FilterConsts.MSG_SORT: //sort
				// The object is the tapped row position boxed as Integer; it indexes the same
				// sortList the adapter shows.
				int position = (Integer) msg.obj;
				mCarSortTextView.setText(FilterConsts.sortList.get(position));
				mCarSortTextView.setTextColor(getResources().getColor(R.color.main_tab_blue));
				fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_SORT, position));
				break;
			case FilterConsts.MSG_PRICE: //price
				ArrayValueMetaData price = (ArrayValueMetaData) msg.obj;
				mCarPriceTextView.setText(price.label);
				mCarPriceTextView.setTextColor(getResources().getColor(R.color.main_tab_blue));
				// Forwards the same ArrayValueMetaData object the price selector sent.
				fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_PRICE, msg.obj));
			default:
				break;
			}
		}
	};
	/**
	 * inflate with a non-null root attaches the layout to this widget and returns that root, so
	 * this refers to the widget itself.
	 */
	public View mWholeView;
	
	public CarListTabBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast throws ClassCastException if the widget is inflated in a Context that is not a
		// BaseActivity.
		mContext = (BaseActivity) context;
		LayoutInflater li = LayoutInflater.from(context);
		mWholeView = li.inflate(R.layout.car_list_tab_bar_layout, this);
		mCarTypeTextView = (TextView) mWholeView.findViewById(R.id.car_list_type);
		mCarLocationTextView = (TextView) mWholeView.findViewById(R.id.car_list_location);
		mCarPriceTextView = (TextView) mWholeView.findViewById(R.id.car_list_price);
		mCarSortTextView = (TextView) mWholeView.findViewById(R.id.car_sort_text);
		mCarLocationLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_location_layout);
		mCarTypeLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_list_type_layout);
		mCarPriceLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_list_price_layout);
		mCarSortLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_sort_layout);
		mCarFilterLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_filter_accurate_layout);
		
		mCarTypeLayout.setOnClickListener(mClick);
		mCarPriceLayout.setOnClickListener(mClick);
		mCarLocationLayout.setOnClickListener(mClick);
		mCarSortLayout.setOnClickListener(mClick);
		mCarFilterLayout.setOnClickListener(mClick);
		
		mPriceArrow = (ImageView) mWholeView.findViewById(R.id.price_arrow);
		mSortArrow = (ImageView) mWholeView.findViewById(R.id.sort_arrow);
		mBrandArrow = (ImageView) mWholeView.findViewById(R.id.brand_arrow);
	}

	public void setHandler(Handler handler) {
		this.fragmentHandler = handler;
	}
	
	/**
	 * NATIONAL_CAR shows the location tab; INTRANET_CAR also hides the sort, brand and
	 * accurate-filter tabs; any other type leaves visibility as the layout set it.
	 */
	public void setType (String type) {
		if (type.equals(NATIONAL_CAR)) {
			mCarLocationLayout.setVisibility(View.VISIBLE);
		}
		else if (type.equals(INTRANET_CAR)) {
			mCarSortLayout.setVisibility(View.GONE);
			mCarTypeLayout.setVisibility(View.GONE);
			mCarFilterLayout.setVisibility(View.GONE);
			mCarLocationLayout.setVisibility(View.VISIBLE);
		}
	}
	
	// type: 2 place, 1 price, 3 car, anything else sort
	public void setTitleByType(int type, String str, boolean isHightlight) {
		// Highlighted text turns blue (11, 112, 204), otherwise grey (102, 102, 102); the
		// highlight color differs from the main_tab_blue resource the handler uses.
		TextView filterTextView = mCarSortTextView;
		if (type == 2) {
			filterTextView = mCarLocationTextView;
		}
		else if (type == 1) {
			filterTextView = mCarPriceTextView;
		}
		else if (type == 3) {
			filterTextView = mCarTypeTextView;
		}
		
		filterTextView.setText(str);
		if (isHightlight)
			filterTextView.setTextColor(Color.argb(255, 11, 112, 204));
		else
			filterTextView.setTextColor(Color.argb(255, 102, 102, 102));
	}
	
	/**
	 * Read only when the city selector is first created.
	 */
	private boolean isIntranetMode = false;
	
	/**
	 * Applies at once to a city selector that already exists, and through the flag to one created
	 * later.
	 */
	public void setIntranetMode() {
		isIntranetMode = true;
		if (citySelectWidget != null)
			citySelectWidget.setIntranetMode();
	}
	
}
