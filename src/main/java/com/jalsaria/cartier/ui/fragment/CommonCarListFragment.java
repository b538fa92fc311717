/*
 * Shows a paged, pull-to-refresh list of second-hand cars fetched from the server, filtered by
 * price, brand, sort order, area, a search query or a whole parameter map. Filter changes arrive
 * as messages on handler, which is also given to the tab bar. Each one updates the shared
 * paramMap, sets refreshType and calls refreshData to reload from offset zero. Loading more
 * fetches the page after FROM_END and pulling down fetches the page before FROM_START. initData's
 * callback merges each reply into mListData and keeps at most MAX_ITEM_NUMBER rows by dropping 180
 * from the far end. After a fresh load, a popup shows the total count for two seconds.
 */
package com.jalsaria.cartier.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CarInfoConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.activity.car.CarDetailActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.adapter.CarListItemAdapter;
import com.jalsaria.cartier.ui.widget.CarListTabBarWidget;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 通用汽车列表
 */
@SuppressLint("InflateParams")
public class CommonCarListFragment extends Fragment {
	private PullToRefreshListView mRefreshListView;
	private CarListItemAdapter mAdapter;
	
	public static final String SELECT_CONTENT = "select_content";
	public static final String FILTER_BRAND = "filter_brand";
	public static final String PERSONAL_CAR = "1";
	public static final String HU_CAR = "2";
	public static final String NATIONAL_CAR = "3";
	/**
	 * When mListData grows past this, MAX_ITEM_NUMBER - 20 = 180 rows are removed from the end
	 * opposite the page just added.
	 */
	public static final int MAX_ITEM_NUMBER = 200;// 显示的最大item数量
	/**
	 * Chooses how a reply is merged: NEXT_PAGE appends, PREVIOUS prepends, and NEW and SORT
	 * replace the list. showCount shows the popup only for NEW.
	 */
	public static final int REFRESH_TYPE_NEW = 1;
	public static final int REFRESH_TYPE_NEXT_PAGE = 2;
	public static final int REFRESH_TYPE_SORT = 3;
	public static final int REFRESH_TYPE_PREVIOUS = 4;
	/**
	 * Message id the handler uses to close the count popup two seconds after it is shown.
	 */
	public static final int HANDLER_AUTO_DISMISS = 11;
	
	/**
	 * Static, so every instance shares it. It prefixes the count popup text and is reset when
	 * filters are cleared or the view is destroyed.
	 */
	public static String searchKey;

	
	// 每页刷新操作都默认是新的一页的开始
	private int refreshType = REFRESH_TYPE_NEW;

	private LoadingDialog mLoadingDialog;

	private LinkedList<SecondCarModel> mListData=new LinkedList<SecondCarModel>();
	/**
	 * Filters set through the handler stay here between requests until they are cleared. initData
	 * rewrites from, size and the type-specific keys on every call.
	 */
	private HashMap<String,Object> paramMap=new HashMap<String,Object>();

	/**
	 * SIZE is the page size sent with every request. FROM_START and FROM_END are the server
	 * offsets of the first loaded row and of the row just past the last, e.g. after loads of 20,
	 * 20 and 20 rows they are 0 and 60.
	 */
	private int FROM_END=0,FROM_START=0,SIZE=20;//listview滑动到底部设置从第几条数据开始加载的标志

	private CarListTabBarWidget tabBar;	
	private View selectLayoutView;//显示选择条件的view，包含文字和清除按钮
	private TextView selectTextView;
	private View selectClearView;
	private PopupWindow countPopWindow;//用来显示搜索结果的个数
	
	/**
	 * Taken from the activity intent extra car_type; it selects the request parameters and the
	 * fromRegion extra passed to the detail screen.
	 */
	private String type;//根据不同的类型刷新


	/**
	 * Only builds views and wires listeners; no request is sent here, so the first load comes from
	 * a handler message, refreshData or the list's load callback.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type=getActivity().getIntent().getStringExtra("car_type");
		View view = inflater.inflate(R.layout.personal_car_list_layout, null);
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.personal_car_list);
		
		selectLayoutView=view.findViewById(R.id.select_layout);
		selectTextView=(TextView)view.findViewById(R.id.select_content);
		selectClearView=view.findViewById(R.id.select_clear);
		selectClearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearSelect();
			}
		});
		tabBar=(CarListTabBarWidget)view.findViewById(R.id.tab_bar);
		tabBar.setHandler(handler);
		
		mAdapter = new CarListItemAdapter(getActivity(), mListData);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.setOnScrollListener(mScrollListener);
		mRefreshListView.setOnLoadDataListener(mLoadDataListener);
		mRefreshListView.setOnRefreshDataListener(mRefreshListener);
		mRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent(getActivity(),
								CarDetailActivity.class);
						// Position 0 is not a data row, so data rows are offset by one, and taps
						// on row 0 or on an empty list do nothing.
						if (position != 0 && mListData!=null && mListData.size()!=0) {
							// Any type other than PERSONAL_CAR and HU_CAR, NATIONAL_CAR included,
							// is labelled All.
							if(type.equals(PERSONAL_CAR)){
								intent.putExtra("fromRegion",
										"Person");
							}else if(type.equals((HU_CAR))){
								intent.putExtra("fromRegion",
										"Region");
							}else{
								intent.putExtra("fromRegion",
								"All");
							}
							intent.putExtra("car_detail_infor",
									(Serializable) mListData.get(position - 1));
							startActivity(intent);
						}
					}
				});
		// Stays hidden until showSelectKeyLayout gets a non-empty condition string.
		selectLayoutView.setVisibility(View.GONE);
		mLoadingDialog = LoadingDialog.getInstance(getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Requests one page starting at offset from and merges the reply according to refreshType,
	 * which callers must set before calling because the callback copies it when it is created.
	 */
	private void initData(final int from, int size) {
		Log.e("car_list", "init data from is "+FROM_START+"  "+FROM_END);
		paramMap.put("from", from+"");
		paramMap.put("size", size+"");
		// Personal listings add koala=1 and, like HU_CAR, take area from the stored location. The
		// national branch writes no area, but an area set earlier through MSG_AREA stays in the
		// map.
		if(PERSONAL_CAR.equals(type)){
			paramMap.put("koala", "1");
			tabBar.setType("personal_car");
			paramMap.put("area", Store.getSharedPreferenceString("location_place_id"));
		}else if(HU_CAR.equals(type)){
			paramMap.put("area", Store.getSharedPreferenceString("location_place_id"));
			tabBar.setType("hu_car");
		}else if(NATIONAL_CAR.equals(type)){
			tabBar.setType("national_car");
		}
		// Asks for totalCount in the result, which showCount displays.
		paramMap.put("apiFormatter", "TotalCount");
		Log.v("tinglog", "paramMap:" + JacksonUtil.obj2Json(paramMap));
		CarInfoConnectionManager.getCarList(paramMap,
				new CartierConnectionManager.HttpResponseHandler() {
					// Copied at request time so a refreshType change while this reply is pending
					// does not change how it is merged; showCount still reads the field itself.
					private final int type = refreshType;
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						if (obj != null) {
							try {
								JSONObject result = obj
										.getJSONObject("result");
								JSONArray json = result.getJSONArray("list");
								List<SecondCarModel> list = JacksonUtil
										.json2Obj(
												json.toString(),
												new TypeReference<List<SecondCarModel>>() {
												});
								// FROM_END is 0 after refreshData or before the first load, so
								// leftover rows are dropped before merging.
								if(FROM_END==0){
									mListData.clear();
								}
								// FROM_START becomes the requested offset. Past 200 rows the tail
								// loses 180 and FROM_END moves back by 180, e.g. 220 rows ending
								// at 400 become 40 rows ending at 220.
								if(type==REFRESH_TYPE_PREVIOUS){//向列表上面插入数据
									mListData.addAll(0, list);
									FROM_START=from;
									if(mListData.size()>MAX_ITEM_NUMBER){
										for(int i=0;i<MAX_ITEM_NUMBER-20;i++){
											mListData.removeLast();
										}
										FROM_END-=(MAX_ITEM_NUMBER-20);
									}
								}else if(type==REFRESH_TYPE_NEXT_PAGE){
									mListData.addAll(list);
									FROM_END=FROM_END+list.size();
									if(mListData.size()>MAX_ITEM_NUMBER){
										for(int i=0;i<MAX_ITEM_NUMBER-20;i++){
											mListData.removeFirst();
										}
										FROM_START+=(MAX_ITEM_NUMBER-20);
									}
								}else{
									mListData.clear();
									mListData.addAll(list);
									FROM_END=list.size();
									FROM_START=0;
								}
								mAdapter.setDataList(mListData);
								Log.e("car_list", "CarInfoConnectionManager.getCarList from is "+FROM_START+"   "+FROM_END);
								// A full page means more rows may follow, so load-more stays
								// available; a short page marks the end of the data.
								if(list.size()>=SIZE){//服务器返回的数量没有达到最大的数量，不用加载更多
									mRefreshListView.getPartialData();
								}else{
									mRefreshListView.getAllData();
								}
								// optInt yields 0 if totalCount is absent.
								showCount(result.optInt("totalCount"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A null body is handled as the end of the data.
							mRefreshListView.getAllData();
						}
						// Reached after a JSONException as well, so the dialog closes on every
						// success path.
						mLoadingDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mLoadingDialog.dismiss();
						Toast.makeText(CartierApplication.getContext(), "请稍后尝试",
								Toast.LENGTH_SHORT).show();
						// Ends the list's loading state the same way a short final page does.
						mRefreshListView.getAllData();
					}
				});
	}
	
	/**
	 * 显示搜索到的结果
	 */
	private void showCount(int count){
		// The reply can arrive after the fragment has left its activity; nothing is shown then.
		if(getActivity()==null || getActivity().isFinishing()){
			return;
		}
		// An old popup is closed even when the new count will not be shown.
		if(countPopWindow!=null){
			countPopWindow.dismiss();
		}
		Log.i("log_ren", "refresh_type"+refreshType);
		if(refreshType==REFRESH_TYPE_NEXT_PAGE || refreshType==REFRESH_TYPE_SORT || refreshType==REFRESH_TYPE_PREVIOUS){
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ui_toast_rect, null);
		TextView textView = (TextView) v
				.findViewById(android.R.id.message);
		// E.g. count 35 with searchKey SUV gives 搜索“SUV”共找到35个车源.
		String toastText="共找到"+count+"个车源";
		if(!TextUtils.isEmpty(searchKey)){
			toastText="搜索“"+searchKey+"”"+toastText;
		}
		textView.setText(toastText);
		// Created once and reused; later calls only swap the content view.
		if(countPopWindow==null){
			countPopWindow=new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		}else{
			countPopWindow.setContentView(v);
		}
		countPopWindow.setFocusable(false);
		// Anchored under the selection bar when it is visible, otherwise under the tab bar.
		if(selectLayoutView.getVisibility()==View.VISIBLE){
			countPopWindow.showAsDropDown(selectLayoutView);
		}else{
			countPopWindow.showAsDropDown(tabBar);
		}
		// Dropping any pending message first restarts the two-second timer, so an earlier timer
		// cannot close the new popup.
		handler.removeMessages(HANDLER_AUTO_DISMISS);
		handler.sendEmptyMessageDelayed(HANDLER_AUTO_DISMISS, 2000);
	}
	
	
	/**
	 * Resets the tab titles, drops every request parameter and the search key, then reloads from
	 * offset 0 with refreshType left unchanged.
	 */
	private void clearSelect(){
		selectLayoutView.setVisibility(View.GONE);
		tabBar.setTitleByType(1, "不限", false);
		tabBar.setTitleByType(3, "不限", false);
		tabBar.setTitleByType(4, "默认排序", false);
		paramMap.clear();
		searchKey="";//清除条件的时候，暂时缓存标志为空
		refreshData();
	}
	
	/**
	 * Non-empty text shows the selection bar with the 已选条件: prefix; null or empty text hides it.
	 */
	public void showSelectKeyLayout(String searchStr){
		if(!TextUtils.isEmpty(searchStr)){
			selectLayoutView.setVisibility(View.VISIBLE);
			selectTextView.setText("已选条件:"+searchStr);
		}else{
			selectTextView.setText("已选条件:");
			selectLayoutView.setVisibility(View.GONE);
		}
		
	}
	
	public void showSelectPriceLayout(String priceStr){
		if(!TextUtils.isEmpty(priceStr)){
			tabBar.setTitleByType(1, priceStr, true);
		}else{
			tabBar.setTitleByType(1, "价格", false);
		}
	}
	
	public void showSelectBrandLayout(String brandStr){
		if(!TextUtils.isEmpty(brandStr)){
			// Brand text is wrapped to at most two lines of five characters before becoming the
			// tab title.
			brandStr=cutStringIntoLines(brandStr, 2, 5);
			tabBar.setTitleByType(3, brandStr, true);
		}else{
			tabBar.setTitleByType(3, "品牌", false);
		}
	}
	
	/**
	 * Restores the default price, brand and sort titles and hides the selection bar; request
	 * parameters are not touched.
	 */
	public void hideSelectLayout(){
		tabBar.setTitleByType(1, "价格", false);
		tabBar.setTitleByType(3, "品牌", false);
		selectTextView.setText("已选条件:");
		selectLayoutView.setVisibility(View.GONE);
		tabBar.setTitleByType(4, "默认排序", false);	
	}
	
	/**
	 * Shows the loading dialog, empties the window and requests the first page; the request
	 * callback closes the dialog.
	 */
	public void refreshData() {
		mLoadingDialog.show();
		FROM_START=0;
		FROM_END=0;
		mListData.clear();
		initData(FROM_END, SIZE);
	}

	/** 设置价格参数 **/
	public void setPiceParam(ArrayValueMetaData model) {
		// A range needs at least two values. Otherwise the price filter is removed, and only a
		// range that is set is tracked.
		if(model.value!=null && model.value.length>1){
			paramMap.put("价格", model.value);
			TrackInfo trackInfo = TrackInfo.getInstance();
			EventInfo eventInfo = new EventInfo();
			eventInfo.initInfo("Filterprice", model.label,
					NetworkUtil.getNetworkType(getActivity()));
			trackInfo.addEvent(eventInfo);
		}else{
			paramMap.remove("价格");
		}
	}

	/** 设置品牌参数 **/
	public void setBrandParam(CarType model) {
		// CarInfoUtil decides which brand keys are written into paramMap.
		CarInfoUtil.setBrandParam(model, paramMap);
	}

	/** 设置排序参数 **/
	public void setSortParam(int sortType) {
		TrackInfo trackInfo = TrackInfo.getInstance();
		EventInfo eventInfo = new EventInfo();
		String eventName = null;
		// Only sort types 1 to 4 produce a tracking event.
		switch (sortType) {
		case 1:
			eventName = "Filterarrangement_1";
			break;
		case 2:
			eventName = "Filterarrangement_2";
			break;
		case 3:
			eventName = "Filterarrangement_3";
			break;
		case 4:
			eventName = "Filterarrangement_4";
			break;
		}
		if (null != eventName) {
			eventInfo.initInfo(eventName, null,
					NetworkUtil.getNetworkType(getActivity()));
			trackInfo.addEvent(eventInfo);
		}
		// -1 removes the sort key; any other value is mapped through FilterConsts.getSortValue.
		if (sortType != -1) {
			paramMap.put("sort", FilterConsts.getSortValue(sortType));
		} else {
			paramMap.remove("sort");
		}
	}

	/** 任意条件参数调用 **/
	public void setAccurateParam(HashMap<String, Object> param) {
		// 价格Value存储的时候仍是String[]，所以要显示出来只需要将此转化成String然后复制给text即可
		if (null != param && param.containsKey("价格")) {
			// Formats the range, e.g. {5,10} gives 5-10万, {0,5} gives 5万以下, {20,不限} gives 20万以上,
			// and {5,5} or {5,null} gives 5万.
			String[] priceValue = (String[]) param.get("价格");
			String priceTitle = null;
			if (priceValue[1] == null
					|| TextUtils.equals(priceValue[0], priceValue[1])) {
				priceTitle = priceValue[0] + "万";
			} else if (priceValue[0].equals("0")) {
				priceTitle = priceValue[1] + "万以下";
			} else if (priceValue[1].equals("不限")) {
				priceTitle = priceValue[0] + "万以上";
			} else {
				priceTitle = priceValue[0] + "-" + priceValue[1] + "万";
			}
			showSelectPriceLayout(priceTitle);
		}
		// param replaces every earlier filter: the map is cleared, the query goes through
		// setSearchKey, then every entry of param is copied in.
		paramMap.clear();
		setSearchKey((String) param.get("query"));
		paramMap.putAll(param);
	}

	/** 搜索框回调 **/
	public void setSearchKey(String key) {
		// A new search drops all other filters and resets the tab titles before storing the query;
		// an empty key removes only the query.
		if (!TextUtils.isEmpty(key)) {
			paramMap.clear();
			searchKey=key;
			paramMap.put("query", searchKey);
			hideSelectLayout();
			EventInfo eventInfo = new EventInfo();
			eventInfo.initInfo("Search", key,
					NetworkUtil.getNetworkType(getActivity()));
			TrackInfo trackInfo = TrackInfo.getInstance();
			trackInfo.addEvent(eventInfo);
		} else {
			searchKey = null;
			paramMap.remove("query");
		}
	}
	
	/**
	 * Each filter message updates paramMap, sets refreshType and reloads from offset 0. The layout
	 * messages only change titles, and HANDLER_AUTO_DISMISS closes the popup.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case FilterConsts.MSG_PRICE:
				ArrayValueMetaData model = (ArrayValueMetaData)msg.obj;
				setPiceParam(model);
				refreshType=REFRESH_TYPE_NEW;
				refreshData();
				break;
			case FilterConsts.MSG_BRAND:
				CarType brandModel=(CarType)msg.obj;
				setBrandParam(brandModel);
				refreshType=REFRESH_TYPE_NEW;
				refreshData();
				break;
			case FilterConsts.MSG_SORT:
				int sortValue=(Integer)msg.obj;
				setSortParam(sortValue);
				// Sort reloads use REFRESH_TYPE_SORT, so showCount does not show the popup for
				// them.
				refreshType=REFRESH_TYPE_SORT;
				refreshData();
				break;
			case FilterConsts.MSG_AREA:
				CityModel city=(CityModel)msg.obj;
				paramMap.put("area", city.id);
				refreshType=REFRESH_TYPE_NEW;
				refreshData();
				break;
			case HANDLER_AUTO_DISMISS:
				// The popup may be null or already closed; any failure is only logged.
				try{
					countPopWindow.dismiss();
				}catch(Exception e){
					Log.e("error", "countPopWindow Not show so cannot cancel");
				}
				break;
			case FilterConsts.MSG_ACCURATE:
				HashMap<String, Object> param=(HashMap<String, Object>)msg.obj;
				setAccurateParam(param);
				refreshType=REFRESH_TYPE_NEW;
				refreshData();
				break;
			case FilterConsts.MSG_KEY:
				// This local hides the static searchKey, while setSearchKey updates the field.
				String searchKey=(String)msg.obj;
				setSearchKey(searchKey);
				refreshType=REFRESH_TYPE_NEW;
				refreshData();
				break;
			case FilterConsts.MSG_SELECT_LAYOUT_SET:
				if(msg.obj!=null){
					showSelectKeyLayout(msg.obj.toString());
				}else{
					showSelectKeyLayout(null);
				}
				break;
			case FilterConsts.MSG_BRAND_LAYOUT_SET:
				if(msg.obj!=null){
					showSelectBrandLayout(msg.obj.toString());
				}else{
					showSelectBrandLayout(null);
				}
				break;
			}
		}
	};

	
	private PullToRefreshListView.OnLoadDataListener mLoadDataListener=new PullToRefreshListView.OnLoadDataListener() {
		
		@Override
		public void onLoadData() {
			// FROM_END 0 means nothing is loaded yet, so the load counts as a fresh one.
			if(FROM_END!=0){
				refreshType=REFRESH_TYPE_NEXT_PAGE;
			}else{
				refreshType=REFRESH_TYPE_NEW;
			}
			initData(FROM_END, SIZE);
		}
	};
	
	private PullToRefreshListView.OnRefreshDataListener mRefreshListener=new PullToRefreshListView.OnRefreshDataListener() {
		
		@Override
		public void onRefreshData() {
			refreshType=REFRESH_TYPE_NEW;
			// At offset 0 the first page is reloaded as a new list. Otherwise the 20 rows before
			// FROM_START are prepended, e.g. FROM_START 180 asks for 160, and FROM_START 10 is
			// clamped to 0.
			int from=FROM_START;
			if(FROM_START!=0){
				from=(FROM_START-20)>=0?(FROM_START-20):0;
				refreshType=REFRESH_TYPE_PREVIOUS;
			}
			initData(from, SIZE);
		}
	};
	
	private AbsListView.OnScrollListener mScrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Both scroll callbacks are passed to the list view's own handlers.
			mRefreshListView.onScrollStateChanged(view, scrollState);
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mRefreshListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	
	@Override
	public void onDestroy() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		// Drops a pending auto-dismiss so the handler does not reach the popup after destruction.
		handler.removeMessages(HANDLER_AUTO_DISMISS);
		if (countPopWindow != null) {
			countPopWindow.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * 字符串截取成多行
	 * @param originStr 原始字符串
	 * @param maxLine 最大行数
	 * @param maxLineLength 每行最大长度
	 */
	private String cutStringIntoLines(String originStr,int maxLine,int maxLineLength){
		// A non-positive maxLine yields empty text, and text that fits on one line comes back
		// unchanged.
		if(maxLine<=0){
			return "";
		}
		if(TextUtils.isEmpty(originStr) || originStr.length()<=maxLineLength){
			return originStr;
		}
		int length=originStr.length();
		// Text longer than maxLine * maxLineLength characters is cut to that length first.
		if(length>maxLine*maxLineLength){
			originStr=originStr.substring(0, maxLine*maxLineLength);
		}
		int lineCount=(length%maxLineLength==0)?(length/maxLineLength):(maxLineLength/maxLineLength+1);
		if(lineCount>maxLine){
			lineCount=maxLine;
		}
		// E.g. an 11-character brand with 2 lines of 5 is cut to 10 characters and returned as its
		// first five characters, a newline, then characters five to ten.
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<lineCount-1;i++){
			sb.append(originStr.substring(0, maxLineLength));
			sb.append('\n');
		}		
		sb.append(originStr.substring(maxLineLength));
		return sb.toString();
	}
	
	
	@Override
	public void onDestroyView() {
		// Clears the shared search key so a recreated view does not put the old query in the count
		// popup.
		searchKey="";
		super.onDestroyView();
	}
}
