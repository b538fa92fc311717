/*
 * Groups constants shared by the car screens: handler message codes, tab types, Intent extra keys
 * and the sort options. getSortValue maps a position in sortList to a one-entry map of sort field
 * to direction. The FILTER_TYPE and FILTER_OBJECT values match the keys CarSearchActivity writes,
 * so CarListActivity can read a search result through these constants.
 */
package com.jalsaria.cartier.ui.activity.car;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalsaria.cartier.db.CarInforDatabase;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CarType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FilterConsts {
    /**
     * Some senders still write these codes as bare numbers; CitySelectWidget, for example, sends 1
     * for the chosen city. Renumbering them breaks those senders.
     */
    public static final int MSG_BRAND = 0;
    public static final int MSG_AREA = 1;
    public static final int MSG_SORT = 2;
    public static final int MSG_PRICE = 3;
    public static final int MSG_KEY = 4;
    public static final int MSG_ACCURATE = 5;
    public static final int MSG_BRAND_LAYOUT_SET = 6;
    public static final int MSG_SELECT_LAYOUT_SET = 7;
    public static final int MSG_AREA_SELECT = 8;
    public static final int MSG_DELETE_PURCHASE = 9;
    public static final int MSG_LOAD_FINISHED = 10;
    public static final int MSG_LOAD_START = 11;
    public static final int MSG_PROVINCE = 12;
	/**
	 * The error code sits at 100, outside the 0–12 run of the other message codes.
	 */
	public static final int MSG_ERROR = 100;
  //tab页类型
    public static final int CAR_PRICE = 1;
    public static final int CAR_TYPE = 2;
    public static final int CAR_SERIES = 3;
    public static final int CAR_AGE = 4;
    public static final int CAR_BRAND = 5;
    public static final String FILTER_TYPE = "filter_type";
    public static final String FILTER_OBJECT = "filter_object";
    public static final String FILTER_OBJECT_SECOND = "filter_object_second";
    public static final String FILTER_TITLE = "filter_title";
    public static final String FILTER_KEY = "filter_key";
    public static final String FILTER_PRICE = "filter_price";
    public static final String FILTER_AGE = "filter_age";
    private BaseAdapter mAdapter;
    private int type;
    private String from;
    private ListView mListData;
    private String title;
    private List<CarType> mListCarType;
    private CarInforDatabase mDataBase;
    private HashMap<String, Object> postCarMap = new HashMap<String, Object>();
    private List<ArrayValueMetaData> mList;
    /**
     * The position of a label in this list is the position passed to getSortValue.
     */
    public static final List<String> sortList = Arrays.asList("默认排序", "价格最低", "价格最高", "最新发布", "车龄最短");
    /**
     * Returns a new map with at most one entry; position 0 (the default order) and any position
     * outside 1–4 give an empty map. For example, position 2 yields {"价格": "DESC"}, price from
     * highest to lowest.
     */
    public static HashMap<String, String> getSortValue(int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        switch (position) {
        case 1:
            map.put("价格", "ASC");
            break;
        case 2:
            map.put("价格", "DESC");
            break;
        case 3:
            // Position 3 sorts by createdTime descending, so the newest listings come first.
            map.put("createdTime", "DESC");
            break;
        case 4:
            // Position 4 sorts by year descending, so the youngest cars come first.
            map.put("年份", "DESC");
            break;
        default:
            break;
        }
        return map;
    }
}
