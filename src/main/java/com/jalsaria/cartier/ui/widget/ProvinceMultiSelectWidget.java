/*
 * A frame layout showing provinces from Store.getAllCity in a list with an alphabetic side bar,
 * where taps toggle entries in a selection list. The full list and the selection list are handed
 * to ProvinceSortAdapter at construction, so each method edits them in place and then calls
 * notifyDataSetChanged. An extra allCity row, placed first by setType(TYPE_LIST_FILTER) or
 * setAreaLimit, stands for the whole area: it is recognised by an empty id. Every accepted tap
 * sends the selected count through the Handler from setHandler, and getSelectList returns the
 * selection.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.adapter.ProvinceSortAdapter;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.SideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProvinceMultiSelectWidget extends FrameLayout {
    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;
    private View secondListLayout;
    private ProvinceSortAdapter adapter;
    /**
     * Order is the four names in listCity first, then the other provinces, optionally preceded by
     * allCity.
     */
    private List<CityModel> mALlDateList = new ArrayList<CityModel>();
    /**
     * Same list object the adapter reads to mark selected rows.
     */
    private List<CityModel> selectList = new ArrayList<CityModel>();
    private Context mContext;
    private Handler mHandler;
    /**
     * No limit by default; TYPE_POST lowers it to 3.
     */
    private int maxSelectCityNum = Integer.MAX_VALUE;
    /**
     * Entries with these names keep their name unchanged and are listed before all others.
     */
    public static final List<String> listCity = Arrays.asList("上海","北京","重庆","天津");
    private CityModel allCity;
    public static final int TYPE_LIST_FILTER = 1;
    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_POST = 2;

    public ProvinceMultiSelectWidget(Context context) {
        super(context);

        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.listview_selection, this);

        sideBar = (SideBar) root.findViewById(R.id.sidrbar);
        dialog = (TextView) root.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sortListView = (ListView) root.findViewById(R.id.first_list_view);
        adapter = new ProvinceSortAdapter(mContext,mALlDateList,selectList);
        sortListView.setAdapter(adapter);
        allCity = new CityModel();
        allCity.setName("全国");
        initListener();
        // Runs after the adapter exists, because initCityList passes the list to it.
        initData();
    }

    public void setType(int type) {
        Log.v("tinglog","fromtype:"+type+" size:"+mALlDateList.size());
        switch (type) {
            case TYPE_DETAIL:

                break;
            // Copies the list, then refills the same list object with allCity first, because the
            // adapter holds that reference.
            case TYPE_LIST_FILTER:
                List<CityModel> tempListSelect = new ArrayList<CityModel>();
                for (CityModel city : mALlDateList) {
                    tempListSelect.add(city);
                }
                mALlDateList.clear();
                mALlDateList.add(allCity);
                mALlDateList.addAll(tempListSelect);
                adapter.setHasAllItem();
                adapter.notifyDataSetChanged();
                break;

            case TYPE_POST:
                setMaxSelectCityNum(3);
                break;
            default:
                break;
        }
    }
    public void setMaxSelectCityNum(int maxNum) {
        maxSelectCityNum = maxNum;
    }

    /**
     * Keeps only cities whose ids are in listLimit and preselects those whose ids are in
     * listLimitSelect; ids matching no city are ignored. The side bar is hidden.
     */
    public void setAreaLimit(List<String> listLimit, List<String> listLimitSelect) {
        List<CityModel> tempList = new ArrayList<CityModel>();
        List<CityModel> tempListSelect = new ArrayList<CityModel>();
        for (CityModel city : mALlDateList) {
            if (listLimit.contains(city.getId())) {
                tempList.add(city);
            }
            if(listLimitSelect.contains(city.getId())) {
                tempListSelect.add(city);
            }
        }
        selectList.clear();
        selectList.addAll(tempListSelect);
        mALlDateList.clear();
        // The shared allCity row is renamed, so every later display shows this label.
        allCity.setName("全部区域");
        mALlDateList.add(allCity);
        mALlDateList.addAll(tempList);
        adapter.setLimitArea();
        sideBar.setVisibility(GONE);
        adapter.notifyDataSetChanged();

    }

    private void initListener(){
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionByChar(s.toLowerCase().charAt(0));
                // -1 means no entry starts with that letter. The "all" row, put first after the
                // positions were taken, moves every row down by one.
                if(position != -1){
                    sortListView.setSelection(mALlDateList.contains(allCity) ? position+1 : position);
                }

            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mALlDateList directly, since the list has no header rows added
                // here.
                CityModel city = mALlDateList.get(position);
                if (selectList.contains(city)) {
                    // Tapping the selected all row clears everything; deselecting any single city
                    // also drops the all row.
                    if (TextUtils.isEmpty(city.getId())) {
                        selectList.clear();
                    } else {
                        selectList.remove(city);
                        selectList.remove(allCity);
                    }
                    adapter.notifyDataSetChanged();
                    goFinish();
                } else {
                    // The limit counts allCity when it is selected. Example: with max 3 and three
                    // cities chosen, a fourth tap sends MSG_ERROR and changes nothing. Picking the
                    // all row selects every entry, allCity included.
                    if (selectList.size() < maxSelectCityNum) {
                        if (TextUtils.isEmpty(city.getId())) {
                            selectList.clear();
                            selectList.addAll(mALlDateList);
                        } else {
                            selectList.add(city);
                        }
                        adapter.notifyDataSetChanged();
                        goFinish();
                    } else {
                        if (mHandler != null) {
                            mHandler.obtainMessage(FilterConsts.MSG_ERROR, null).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    private void initData() {
        // If Store returns null, the list stays empty.
        List<CityModel> cityMode = Store.getAllCity();
        if (cityMode != null) {
            getProvinceList(cityMode);
            initCityList();
        }
    }

    public void initCityList() {
        adapter.setDataList(mALlDateList);
    }


    /**
     * Renames the given CityModel objects in place, appending the suffix to names not in listCity.
     */
    public void getProvinceList(List<CityModel> list) {
        List<CityModel> sencondList = new ArrayList<CityModel>();
        mALlDateList.clear();
        for ( CityModel city : list) {
            if(listCity.contains(city.name))
                mALlDateList.add(city);
            else {
                city.setName(city.name+"省");
                sencondList.add(city);
            }
        }
        mALlDateList.addAll(sencondList);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * The count excludes the all row. Example: all row plus five provinces selected gives a list
     * of 6 and sends 5.
     */
    private void goFinish() {
        int count = selectList.size();
        if(selectList.contains(allCity))
            count--;
        if (mHandler != null) {
            mHandler.obtainMessage(FilterConsts.MSG_AREA_SELECT, count).sendToTarget();
        }
    }

    /**
     * Removes allCity from the live list before returning it. The returned object is the list the
     * adapter uses, so caller changes affect the widget.
     */
    public List<CityModel> getSelectList(){
        if (selectList.contains(allCity))
            selectList.remove(allCity);
        return selectList;
    }
}
