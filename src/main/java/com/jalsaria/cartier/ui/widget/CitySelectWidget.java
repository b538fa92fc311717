/*
 * Two-level city picker: the first list shows provinces and cities under a hot-city header, and
 * the second list shows the children of a tapped province. Data comes from Store's cache, or from
 * CarInfoConnectionManager.getAllCity when the cache is absent or Store.isUpdate rejects
 * hotCityVersion. In intranet mode the list is cut down to city names fetched through AVOSUtils. A
 * choice is reported through the handler: a MSG_PROVINCE message, first with null and then with
 * the hot city's province when one is mapped, and then a message with code 1 carrying outCity.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CarInfoConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.adapter.SortAdapter;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.CityPinyinComparator;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.SideBar;
import com.example.horaceking.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectWidget extends FrameLayout{
    /**
     * Names are matched exactly against both child and top-level city names, both to build the
     * hot-city row and to fill hotCityProvinceMap.
     */
    public static final List<String> listHotCity=Arrays.asList("上海","北京","深圳","宁波","常州","苏州","福州");
    private Context mContext;
    /** 首个侧边栏 */
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    /**
     * False during construction and changed only by setIntranetMode, so the constructor always
     * adds the header and calls initData.
     */
    private boolean isIntranetMode = false;
    private ArrayList<String> intranetCities = new ArrayList<String>();
    private CityListChoiceHeaderWidget mHotCityHeader;
    /** 所有城市列表 */
    private List<CityModel> mALlDateList = new ArrayList<CityModel>();
    /** 热门城市列表 */
    private List<CityModel> mHotCityList = new ArrayList<CityModel>();
    /** 次级城市列表 */
    private List<CityModel> mSecondCityList = new ArrayList<CityModel>();
    private ListView secondListView;
    private View secondListLayout;
    private SortAdapter adapterSecond;
    /**
     * Receives every selection message. While it is null, all selections are dropped.
     */
    private Handler mHandler;
    private CityModel outCity;
    /**
     * When true, a tapped province's second list starts with a copy of the province tagged "不限",
     * and the header shows the country item.
     */
    private boolean isFilter=false;
    /**
     * Maps a hot child city's name to the province model containing it. It is filled only for
     * children of provinces, never for top-level leaf cities.
     */
    public HashMap<String,CityModel> hotCityProvinceMap=new HashMap<String,CityModel>();
    public final int hotCityVersion=1;
    public CitySelectWidget(Context context){
        super(context);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.listview_selection, this);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sortListView = (ListView)view.findViewById(R.id.first_list_view);
        secondListView = (ListView)view.findViewById(R.id.list_second);
        secondListLayout = view.findViewById(R.id.second_list_view);
        // The second adapter is bound to mSecondCityList itself, which is only cleared and
        // refilled in place so this binding stays valid.
        adapterSecond = new SortAdapter(mContext, mSecondCityList, true);
        secondListView.setAdapter(adapterSecond);
        mHotCityHeader = new CityListChoiceHeaderWidget(mContext);
        // This adapter starts on the initial list. Because initData and getDataOnline may replace
        // mALlDateList, initCityList passes the current list through setDataList.
        adapter = new SortAdapter(mContext, mALlDateList);
        initListener();
        if(!isIntranetMode){
            sortListView.addHeaderView(mHotCityHeader);
            sortListView.setAdapter(adapter);
            initData();
        }else{
            sortListView.setAdapter(adapter);
            initIntranetMode();
        }
    }

    /**
     * initListener has already stored the header click listener by the time this can be called, so
     * the country item becomes clickable here.
     */
    public void setFilter(){
    	isFilter=true;
    	mHotCityHeader.setCountryVisable();
    }
    private void initListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()  {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Example: touching "B" looks up 'b'. If the first city starting with b is at
                // adapter index 5, the list selects row 6, because the header occupies row 0.
                int position = adapter.getPositionByChar(s.toLowerCase().charAt(0));
                if (position != -1) {
                    // offset by the hot city header row
                    sortListView.setSelection(position+1);
                }
            }
        });
        mHotCityHeader.setOnLocalCityClickListener(new CityListChoiceHeaderWidget.OnLocalCityClickListener() {
            
            @Override
            public void onLocalCityClick(View v) {
                // Acts only when a location is stored. Otherwise the tap does nothing.
                CityModel city = Store.getLocation();
                if(!TextUtils.isEmpty(city.id)){
                	// Sending null first clears any earlier province. A second message with the
                	// province follows only when the city is a mapped hot city.
                	sendProvince(null);
                	outCity=city;
                	if(hotCityProvinceMap.get(outCity.getName())!=null){
                		sendProvince(hotCityProvinceMap.get(outCity.getName()));
                	}
                    goFinish();
                }
            }
        });

        // The header stores this listener and attaches it to the country and hot-city items. The
        // tapped item's tag supplies the CityModel.
        mHotCityHeader.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view) {
            	sendProvince(null);
            	outCity=(CityModel) view.getTag();
            	if(hotCityProvinceMap.get(outCity.getName())!=null){
            		sendProvince(hotCityProvinceMap.get(outCity.getName()));
            	}
                goFinish();
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                // Row 0 is the header view, so adapter index is position - 1.
                if(position != 0){
                    CityModel city = mALlDateList.get(position -1);
                    // A city without children is a final choice. Otherwise its children fill the
                    // second list, which is then shown.
                    if(city.cities == null){
                    	outCity=city;
                        goFinish();
                    }else{
                        mSecondCityList.clear();
                        // A copy is used so that tagging it "不限" leaves the first list's model
                        // untouched.
                        if(isFilter){
                        	CityModel cityModel=city.copy();
                        	cityModel.tag="不限";
                        	mSecondCityList.add(cityModel);
                        }
                        for(CityModel secondCity : city.cities){
                            mSecondCityList.add(secondCity);
                        }
                        secondListLayout.setVisibility(View.VISIBLE);
                        adapter.setSelectNum(position-1);
                        adapterSecond.notifyDataSetChanged();
                    }
                }

            }

        });
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The second list has no header, so position indexes mSecondCityList directly.
                outCity=mSecondCityList.get(position);
                goFinish();
            }
        });
    }

    public void setIntranetMode(){
        isIntranetMode = true;
        if(secondListLayout != null){
            initIntranetMode();
        }

    }

    private void initIntranetMode(){
        secondListLayout.setVisibility(View.GONE);
        // The header container is collapsed to zero height instead of removed, so the header row
        // is still row 0 and the position offset in the item click handler still holds.
        mHotCityHeader.findViewById(R.id.container).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        mHotCityList.clear();
        mALlDateList.clear();
        // The lists are emptied now and refilled only when the asynchronous AVOS query returns.
        getUniqueCities();
    }

    public void getUniqueCities(){

        AVOSUtils.getUniqueCities(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An error or an empty result leaves the lists empty, and the list stays blank.
                if (e == null && list.size() > 0) {
                    intranetCities.clear();
                    for (AVObject obj : list) {
                        String cityName = obj.getString("city");
                        if (!intranetCities.contains(cityName)) intranetCities.add(cityName);
                    }
                    initData();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initData() {

        List<CityModel> list1=Store.getPopCity();
        List<CityModel> list2=Store.getAllCity();

        // Any missing cache entry, or a false result from Store.isUpdate for hotCityVersion,
        // forces a network load instead.
        if(list1 == null || list2 == null || !Store.isUpdate("hotCity", hotCityVersion)){
            getDataOnline();
        }else{
            if(!isIntranetMode){
                // The cached lists replace the fields. hotCityProvinceMap is rebuilt from the
                // province data, since it is not taken from the cache.
                mHotCityList=list1;
                mALlDateList=list2;
                getHotCityLinkProvince();
            }else{
                // mALlDateList is appended to here without a clear, relying on initIntranetMode
                // having emptied it first. Provinces are flattened into their children.
                mHotCityList.clear();
                for (CityModel city : list2){
                    if(city.cities != null){
                        for(CityModel childCity : city.cities){
                            if(intranetCities.contains(childCity.name))mALlDateList.add(childCity);
                        }
                    }else{
                        if(intranetCities.contains(city.name))mALlDateList.add(city);
                    }

                }
            }
            initCityList();
        }
    }



    public void initCityList() {
        // Shows the stored location's name, or the prompt when there is none.
        String location = Store.getLocation().getName();
        mHotCityHeader.setLocationCity(TextUtils.isEmpty(location) ? "无法获取，请在下方手动选择" : location);
        // Only the intranet list is sorted here, because the normal list is sorted in
        // getDataOnline before it is cached.
        if (isIntranetMode) Collections.sort(mALlDateList, new CityPinyinComparator());
        adapter.setDataList(mALlDateList);
        // In intranet mode mHotCityList is empty, so no hot-city rows are added.
        mHotCityHeader.setHotCityList(mHotCityList);

    }
    
    /**
     * Only children of provinces are checked, so a hot top-level city gets no province entry.
     */
    public void getHotCityLinkProvince(){
    	for(CityModel city : mALlDateList){
            if(city.cities != null){
                for(CityModel childCity : city.cities){
                    if(listHotCity.contains(childCity.name)){
                    	hotCityProvinceMap.put(childCity.getName(), city);
                    }
                }
            }
    	}
    }

    public void getDataOnline(){

        CarInfoConnectionManager.getAllCity(new CartierConnectionManager.HttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {

                try {
					JSONArray json= obj.getJSONArray("result");
					 List<CityModel> listCity= JacksonUtil.json2List(json.toString(), CityModel.class);
					 if(!isIntranetMode){
					     // Top-level hot cities join the hot list but not the province map. Every
					     // top-level entry goes into mALlDateList whether or not it has children.
					     for(CityModel city:listCity){
		                     if(city.cities != null){
		                         for(CityModel childCity : city.cities){
		                             if(listHotCity.contains(childCity.name)){
		                                 mHotCityList.add(childCity);
		                                 hotCityProvinceMap.put(childCity.getName(), city);
		                             }
		                         }
		                         mALlDateList.add(city);
		                     }else {
		                         if(listHotCity.contains(city.name))mHotCityList.add(city);
		                         mALlDateList.add(city);
		                     }
		                 }
		                 // 根据a-z进行排序源数据
		                 Collections.sort(mALlDateList, new CityPinyinComparator());
		                 // After saving, the fields are reassigned to whatever Store returns, so
		                 // later reads use Store's lists.
		                 Store.saveAllCity(mALlDateList);
		                 Store.savePopCity(mHotCityList);
		                 mHotCityList=Store.getPopCity();
		                 mALlDateList=Store.getAllCity();
					 }else{ // intranet mode
		                 // Intranet mode keeps only cities named in intranetCities, flattening
		                 // provinces into their matching children.
		                 mALlDateList.clear();
		                 for (CityModel city:listCity){
		                     if(city.cities != null){
		                         for(CityModel childCity : city.cities){
		                             if(intranetCities.contains(childCity.name))mALlDateList.add(childCity);
		                         }
		                     } else {
		                     if(intranetCities.contains(city.name)) mALlDateList.add(city);}
		                 }
		             }
					 // Runs only when parsing succeeds. A JSONException is printed and the list is
					 // not refreshed.
					 initCityList();
				} catch (JSONException e) {
					e.printStackTrace();
				}                
                
            }

            // A failed request does nothing, so the lists stay as they were, empty on a first
            // load.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                
            }
        });
    }
    
    public void setHandler(Handler handler){
        this.mHandler = handler;
    }
    private void sendProvince(CityModel city){
        // The message object may be null, which the province filter receives as a clear.
        if(mHandler != null)mHandler.sendMessage(mHandler.obtainMessage(FilterConsts.MSG_PROVINCE, city));
    }
    private void goFinish(){
        // Message code 1 carries outCity as the final selection.
        if(mHandler != null)mHandler.sendMessage(mHandler.obtainMessage(1,outCity));
    }
}
