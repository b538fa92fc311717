/*
 * Builds a filter tab bar for a car purchase list, with brand, price, location and sort tabs.
 * Clicking a tab closes any open popup and shows a picker anchored below that tab. For location,
 * the picker is a province selection activity started for result. Each picker reports its choice
 * as a message to the private handler. That handler closes the popup, rewrites and highlights the
 * tab label, and forwards the value to the handler given through setHandler. receiveMessage feeds
 * outside messages into the same path, and setAreaLimit and setTitleByType let the host preset the
 * location limit and any tab label.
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
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.activity.purchase.ProvinceMultiSelectActivity;
import com.jalsaria.cartier.ui.adapter.StringListAdapter;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.CarBrandSelectWidget;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.PriceSelectWidget;
import com.jalsaria.cartier.utils.CarInfoUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PurchaseTabBarWidget extends LinearLayout{

    /**
     * Cast from the constructor's context, so this widget can only be inflated inside a
     * BaseActivity; it is used to start the province picker for result.
     */
    private BaseActivity mContext;
    private RelativeLayout mCarLocationLayout;
    private RelativeLayout mCarTypeLayout;
    private RelativeLayout mCarPriceLayout;
    private RelativeLayout mCarSortLayout;
    private TextView mCarTypeTextView;
    private TextView mCarLocationTextView;
    private TextView mCarPriceTextView;
    private TextView mCarSortTextView;
    private ImageView mPriceArrow;
    private ImageView mSortArrow;
    private ImageView mBrandArrow;
    private int click = 0;
    /**
     * Holds the one popup currently shown; each tab click replaces it after dismissing the
     * previous one.
     */
    private PopupWindow popupWindow;
    /**
     * Used as the location popup's content; it is only read here, and its null check decides
     * whether the province activity is launched.
     */
    private ProvinceMultiSelectWidget citySelectWidget;
    private PriceSelectWidget priceSelectWidget;
    private CarBrandSelectWidget carSelectView;
    private ListView listView;

    /**
     * Receives every confirmed filter choice; it must be set through setHandler before any picker
     * reports, since the handler below uses it without a null check.
     */
    private Handler fragmentHandler;

    /**
     * Province choices the location picker is limited to; a non-empty array switches the picker
     * into limited mode.
     */
    private CityModel[] areaLimit;

    /**
     * Last selected provinces, passed to the picker so it can start with them selected.
     */
    private CityModel[] areaLimitSelect;

    public static final int PURCHASE_LIST = 0;
    public static final int DETAIL_VIEW = 1;

    public View mWholeView;

    public static final int REQUEST_CODE = 99;

    public static final int TYPE_BRAND = 0x1;

    public static final int TYPE_PRICE = 0x2;

    public static final int TYPE_LOCATION = 0x3;

    public static final int TYPE_SORT = 0x4;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Closing the old popup first keeps at most one picker open, even when the user taps a
            // second tab while one is showing.
            Log.v("tinglog", view.getId() + "");

            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }

            switch (view.getId()) {
                case R.id.car_list_type_layout:
                    // The brand picker is built once and reused; restartSelect resets its state on
                    // every later open.
                    if (carSelectView == null) {

                        carSelectView = new CarBrandSelectWidget(mContext, false);
                        carSelectView.setHandler(handler);
                        carSelectView.setListType(1);
                    }
                    carSelectView.restartSelect();
                    // The third argument makes the popup focusable, so it takes key input such as
                    // back while open.
                    popupWindow = new PopupWindow(carSelectView,
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                    // The arrow points up while the popup is open and is reset here, however the
                    // popup closes: by a selection or by an outside touch.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mBrandArrow
                                    .setBackgroundResource(R.drawable.black_arrow);
                        }
                    });
                    // A transparent background drawable is given because PopupWindow relies on one
                    // to close on outside touches on older platform versions.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.showAsDropDown(mCarTypeLayout);
                    mBrandArrow.setBackgroundResource(R.drawable.black_arrow_up);
                    break;
                case R.id.car_list_price_layout:

                    // The price picker is also created lazily and kept, so a reopened picker shows
                    // the same widget instance.
                    if (priceSelectWidget == null) {
                        priceSelectWidget = new PriceSelectWidget(mContext);
                        priceSelectWidget.setHandler(handler);
                        priceSelectWidget
                                .setType(2);

                    }
                    // Unlike the other tabs, the price popup fills the height below its anchor
                    // instead of wrapping its content.
                    popupWindow = new PopupWindow(priceSelectWidget,
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.showAsDropDown(mCarPriceLayout);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mPriceArrow
                                    .setBackgroundResource(R.drawable.black_arrow);
                        }
                    });
                    mPriceArrow.setBackgroundResource(R.drawable.black_arrow_up);
                    break;

                // This tab has no arrow, so no dismiss listener is attached.
                case R.id.car_location_layout:

                    if (citySelectWidget == null) {

                        // A copy of the activity's own intent is used, so its current extras go
                        // along to the province picker. "from" is 1 by default and becomes 0 only
                        // when a non-empty area limit is given.
                        Intent it = new Intent(mContext.getIntent());
                        it.setClass(mContext, ProvinceMultiSelectActivity.class);
                        it.putExtra("from", 1);

                        if (areaLimit != null && areaLimit.length > 0)
                        {
                            it.putExtra("intent_list_limit", (Serializable)CarInfoUtil.getAreaValueList(areaLimit));
                            it.putExtra("from", 0);
                        }

                        if (areaLimitSelect != null)
                            it.putExtra("intent_list_select", (Serializable)CarInfoUtil.getAreaValueList(areaLimitSelect));

                        // The result comes back to the activity under code 4, not through this
                        // widget's handler.
                        mContext.startActivityForResult(it, 4);
                    }
                    popupWindow = new PopupWindow(citySelectWidget,
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.showAsDropDown(mCarLocationLayout);
                    break;

                case R.id.car_sort_layout:
                    // The sort list is built once; its rows come from FilterConsts.sortList, and
                    // the tapped row's index is later used to read the label back from the same
                    // list.
                    if (listView == null) {

                        listView = new ListView(mContext);
                        listView.setBackgroundResource(R.color.white);
                        StringListAdapter sortAdapter = new StringListAdapter(mContext, FilterConsts.sortList);
                        listView.setAdapter(sortAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView,
                                                    int position, long id) {

                                // message 2: sort item selected
                                handler.sendMessage(handler.obtainMessage(FilterConsts.MSG_SORT, position));
                            }
                        });

                    }

                    popupWindow = new PopupWindow(listView,
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.showAsDropDown(mCarSortLayout);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mSortArrow
                                    .setBackgroundResource(R.drawable.black_arrow);
                        }
                    });
                    mSortArrow.setBackgroundResource(R.drawable.black_arrow_up);
                    break;
            }
        }
    };

    // Message codes: 0 brand, 1 location, 2 sort, 3 price
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            // The first step closes the popup, which assumes a tab click has already created one.
            popupWindow.dismiss();

            Log.v("tinglog", msg.toString());
            String str = "";
            switch (msg.what) {
                case FilterConsts.MSG_BRAND:

                    // Brand selection arrives as a map; a tracking event is recorded before the
                    // label is changed.
                    HashMap<String, Object> map = (HashMap)msg.obj;
                    EventInfo info = CarInfoUtil.createBrandTrackInfo(mContext, map);
                    TrackInfo trackInfo = TrackInfo.getInstance();
                    trackInfo.addEvent(info);

                    CarType carType = null;
                    // The event's action tells how deep the selection went, and that depth picks
                    // which map entry holds the chosen CarType.
                    if (info.action.equals("Filterbrand_1")) {
                       carType = (CarType)  map.get("车品牌");
                    }
                    else if (info.action.equals("Filterbrand_2")) {
                        carType = (CarType)  map.get("车系列");
                    }
                    else if (info.action.equals("Filterbrand_3")) {
                        carType = (CarType)  map.get("车型");
                    }

                    // No match, or no choice at all, sets a fixed unlimited label and forwards
                    // null. The label colour is left as it was.
                    if (carType == null)
                    {
                        mCarTypeTextView.setText("不限品牌");
                        fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_BRAND, carType));
                        return;
                    }
                    // Long names wrap to two lines of five characters. A 12-character name shows
                    // characters 0 to 4, a newline and characters 5 to 9, with the last two
                    // dropped. A 7-character name shows five characters, then the remaining two.
                    // Names shorter than five are shown whole.
                    if (carType.getName().length() >= 5)
                        if (carType.getName().length() >= 10)
                             mCarTypeTextView.setText(carType.getName().substring(0, 5) + "\n" + carType.getName().substring(5, 10));

                        else
                            mCarTypeTextView.setText(carType.getName().substring(0, 5) + "\n" +  carType.getName().substring(5, carType.getName().length()));

                    else
                        mCarTypeTextView.setText(carType.getName());

                    mCarTypeTextView.setTextColor(getResources().getColor(R.color.main_tab_blue));

                    fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_BRAND, carType));
                    break;

                case FilterConsts.MSG_AREA:
                    // Province names are joined with commas, and the full list is forwarded even
                    // when the label is cut short.
                    List<CityModel> citys = (List<CityModel>)msg.obj;

                    for(CityModel city:citys){

                        // The length check runs before each name is added, so one long name can
                        // pass the limit. With names of 9, 5 and 5 characters, the string is 10
                        // long after the first name. On the second pass its last comma becomes
                        // "..." and the loop stops. An empty list leaves an empty label.
                        if (str.length() > 6) {
                            str = str.substring(0, str.length() - 1) + "...";
                            break;
                        }
                        str += city.name + ",";

                    }

                    // drop the trailing comma
                    if (str.endsWith(","))
                        str = str.substring(0, str.length() - 1);
                    mCarLocationTextView.setText(str);

                    mCarLocationTextView.setTextColor(getResources().getColor(R.color.main_tab_blue));

                    fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_AREA, citys));

                    break;
                case FilterConsts.MSG_SORT:
                    // The row index is boxed in msg.obj by the sort list's click listener.
                    int position = (Integer)msg.obj;
                    mCarSortTextView.setText(FilterConsts.sortList.get(position));
                    mCarSortTextView.setTextColor(getResources().getColor(R.color.main_tab_blue));
                    fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_SORT, position));
                    break;

                case FilterConsts.MSG_PRICE:
                    ArrayValueMetaData value =(ArrayValueMetaData)msg.obj;
                    // The price label comes straight from the chosen value, and the same object is
                    // passed on unchanged.
                    mCarPriceTextView.setText(value.label);
                    mCarPriceTextView.setTextColor(getResources().getColor(R.color.main_tab_blue));

                    fragmentHandler.sendMessage(handler.obtainMessage(FilterConsts.MSG_PRICE, msg.obj));

                    break;
            }
        }
    };

    /**
     * Targets for forwarded filter choices; see the handler above.
     */
    public void setHandler(Handler handler)
    {
        this.fragmentHandler = handler;
    }

    /**
     * Inflates the tab layout into this LinearLayout, looks up the four tab areas, labels and
     * arrows, and routes all four clicks to one listener.
     */
    public PurchaseTabBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (BaseActivity) context;
        mWholeView = LayoutInflater.from(context).inflate(R.layout.purchase_list_tab_bar_layout, this);
        mCarTypeTextView = (TextView) mWholeView.findViewById(R.id.car_list_type);
        mCarLocationTextView = (TextView) mWholeView.findViewById(R.id.car_list_location);
        mCarPriceTextView = (TextView) mWholeView.findViewById(R.id.car_list_price);

        mCarSortTextView = (TextView) mWholeView.findViewById(R.id.car_sort_text);

        mCarLocationLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_location_layout);
        mCarTypeLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_list_type_layout);
        mCarPriceLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_list_price_layout);
        mCarSortLayout = (RelativeLayout) mWholeView.findViewById(R.id.car_sort_layout);
        mCarTypeLayout.setOnClickListener(mClick);
        mCarPriceLayout.setOnClickListener(mClick);
        mCarLocationLayout.setOnClickListener(mClick);
        mCarSortLayout.setOnClickListener(mClick);
        mPriceArrow = (ImageView) mWholeView.findViewById(R.id.price_arrow);
        mSortArrow = (ImageView) mWholeView.findViewById(R.id.sort_arrow);
        mBrandArrow = (ImageView) mWholeView.findViewById(R.id.brand_arrow);
    }

    /**
     * PURCHASE_LIST shows brand and price and hides sort, while DETAIL_VIEW shows only sort.
     * Location visibility is never touched, and any other value changes nothing.
     */
    public void setType(int type) {
        if (type == PURCHASE_LIST) {
            mCarTypeLayout.setVisibility(View.VISIBLE);
            mCarPriceLayout.setVisibility(View.VISIBLE);
            mCarSortLayout.setVisibility(View.GONE);
        }
        if (type == DETAIL_VIEW) {
            mCarSortLayout.setVisibility(View.VISIBLE);
            mCarTypeLayout.setVisibility(View.GONE);
            mCarPriceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * TYPE_SORT and any unknown type fall to the sort label. Highlighted titles get one fixed
     * colour and others a second, so a preset label can look like a user choice or a default.
     */
    public void setTitleByType(int type, String title, boolean isHightlight) {

        TextView tv;

        switch (type)
        {
            case TYPE_BRAND:
                tv = mCarTypeTextView;
                break;

            case TYPE_PRICE:
                tv = mCarPriceTextView;
                break;

            case TYPE_LOCATION:
                tv = mCarLocationTextView;
                break;

            default:
                tv = mCarSortTextView;
                break;
        }

        tv.setText(title);

        if (isHightlight)
            tv.setTextColor(Color.argb(0xff,0x0b,0x70,0xcc));
        else
            tv.setTextColor(Color.argb(0xff, 0x66, 0x66, 0x66));
    }

    /**
     * Stores the limit and prior selection for the next location tab click and writes the location
     * label from the prior selection, which may be null.
     */
    public void setAreaLimit(CityModel[] value, CityModel[] lastSelect, boolean isHightlight) {

        areaLimit = value;
        areaLimitSelect = lastSelect;
        setTitleByType(TYPE_LOCATION, CarInfoUtil.getAreaText(lastSelect), isHightlight);
    }

    /**
     * Queues the message on the internal handler, so an outside result goes through the same label
     * update and forwarding as a popup choice; its what must be one of the FilterConsts codes with
     * the matching obj type.
     */
    public void receiveMessage(Message msg) {
        handler.sendMessage(msg);
    }

}
