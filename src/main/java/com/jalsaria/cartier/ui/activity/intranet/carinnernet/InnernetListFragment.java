/*
 * Shows a paged, pull-to-refresh list of cars or orders. The source depends on the CAR_TYPE intent
 * extra: all listings, the user's favourites, the user's own listings, or buyer and seller orders.
 * Requests go through initData, which picks an AVOSUtils query from type and filterMap. Each
 * answer comes back through MyFindCallback to updateWhenSuccess, which merges the page into
 * mListData and redraws the adapter. FROM_START and FROM_END hold the server offsets of the first
 * and last loaded rows, and refreshType, set before each request, decides whether a page replaces,
 * appends to or prepends to the list.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListAdapter.OnOrderStateChangedListener;
import com.jalsaria.cartier.ui.fragment.BaseFragment;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.PurchaseTabBarWidget;
import com.jalsaria.cartier.ui.widget.SlideCutListView;
import com.jalsaria.cartier.ui.widget.SlideCutListView.RemoveDirection;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.ViewUtils;
import com.example.horaceking.datamodel.BaseModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class InnernetListFragment extends BaseFragment
{
    /**
     * Decides how updateWhenSuccess merges a page: NEXT_PAGE appends, PREVIOUS prepends, and any
     * other value replaces the whole list.
     */
    public static final int REFRESH_TYPE_NEW = 1;
    public static final int REFRESH_TYPE_NEXT_PAGE = 2;
    public static final int REFRESH_TYPE_SORT = 3;
    public static final int REFRESH_TYPE_PREVIOUS = 4;

    /**
     * Intent extra key read in onCreateView; its value is one of the CAR_TYPE_* codes below and
     * defaults to CAR_TYPE_NORMAL.
     */
    public static final String CAR_TYPE = "car_type";

    public static final int CAR_TYPE_NORMAL = 0;
    public static final int CAR_TYPE_FAV = 1;
    public static final int CAR_TYPE_STORE = 2;
    public static final int CAR_TYPE_ORDER = 3;

    /**
     * Cap on rows kept in mListData; when a page pushes past it, 180 rows (MAX_ITEM_NUMBER - SIZE)
     * are dropped from the far end.
     */
    public static final int MAX_ITEM_NUMBER = 200;
    	
    private PurchaseTabBarWidget tabBar;
    /**
     * Static, so the value is shared by every instance of this fragment; showCount adds it to the
     * result message when it is non-empty.
     */
    public static String searchKey;//search Key
    
    private int type;//type of fragment: 0-全部车源 1-个人收藏  2-个人发布 3-订单
    
    private int userType;//买家或卖家
    private int dataType;//数据分种类 
    
    private PopupWindow countPopWindow;//刷新之后的提示
    
    private SlideCutListView mRefreshListView;

	private BaseAdapter mAdapter;
	private View selectLayoutView;
	private View selectClearView;
	private TextView selectTextView;
	
	private String userId;
	
	private int refreshType = REFRESH_TYPE_NEW;
	/**
	 * Passed to the adapter in onCreateView and again through setDataList after each load; each
	 * entry is an InnernetCarModel or an OrderModel, depending on which query ran.
	 */
	private LinkedList<BaseModel> mListData = new LinkedList<BaseModel>();
	private HashMap<String, Object> paramMap = new HashMap<String, Object>();		//参数Map
	/**
	 * Query conditions passed to AVOSUtils; initData and setOrderType add user and status keys to
	 * it before each request.
	 */
	private HashMap<String, Object> filterMap = new HashMap<String, Object>();	//筛选条件Map
	/**
	 * Server offset just past the last loaded row, used as "from" for the next page; 0 means
	 * nothing is loaded yet.
	 */
	private int FROM_END = 0;//尾部位置
	/**
	 * Server offset of the first loaded row; it rises above 0 only after rows are trimmed from the
	 * front.
	 */
	private int FROM_START=0;//头部的位置
	private int SIZE = 20;
	private LoadingDialog mLoadingDialog;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		setContext(getActivity());
		
		// The list type comes from the hosting activity's intent, not from the fragment arguments;
		// the personal types need the logged-in profile first.
		type = getActivity().getIntent().getIntExtra(CAR_TYPE, CAR_TYPE_NORMAL);
		if (type == CAR_TYPE_FAV || type == CAR_TYPE_STORE || type == CAR_TYPE_ORDER) {
			initProfileData();
		}
		
		View view = inflater.inflate(R.layout.purchase_list_layout, null);
		mRefreshListView = (SlideCutListView) view.findViewById(R.id.personal_car_list);
		selectLayoutView = view.findViewById(R.id.select_layout);
		selectTextView = (TextView) view.findViewById(R.id.select_content);
		selectClearView = view.findViewById(R.id.select_clear);
		selectClearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelect();
			}
		});
		
		if (type == CAR_TYPE_ORDER) {
			// These arguments are rewritten by saveStateToArgument in onDestroyView, so a
			// recreated view picks up the last chosen order tab.
			userType = getArguments().getInt("userType", OrderListActivity.SELLER);
			dataType = getArguments().getInt("dataType", IntranetConstant.ORDER_STATUS_WAIT);
			mAdapter = new OrderListAdapter(getActivity(), mListData, getArguments().getInt("userType",OrderListActivity.SELLER),
					getArguments().getInt("dataType",IntranetConstant.ORDER_STATUS_WAIT));
			((OrderListAdapter)mAdapter).setOrderStateChangedListener(orderStateChangedListener);
		} else if (type == CAR_TYPE_FAV) {
			mAdapter = new InnernetListItemAdapter(getActivity(), mListData,true);
		} else {
			mAdapter = new InnernetListItemAdapter(getActivity(), mListData,false);
		}
		
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.setOnScrollListener(mScrollListener);
		mRefreshListView.setOnRefreshDataListener(mRefreshListener);

		if (type != CAR_TYPE_ORDER) {
			mRefreshListView.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent,
						                View view, 
						                int position, 
						                long id) {
	            		Log.v("tinglog", "detail");
	            		Intent intent = new Intent(getActivity(), InnerCarDetailActivity.class);
	            		// Position 0 is treated as the list header, so the data row is position -
	            		// 1; clicks on it or on an empty list do nothing.
	            		if (position == 0 
	            				|| mListData == null ||
	            					mListData.size() == 0) {
	            			return;
	            		}
	            			BaseModel data = mListData.get(position - 1);
	            			// Order rows open the detail screen for the car they contain, so the
	            			// detail activity always receives a car model.
	            			if (data instanceof OrderModel) {
	            				data = ((OrderModel)data).getCar();
	            			}
							intent.putExtra("intent_key", data);
							startActivity(intent);
	            }});
		}		
		
		if (type == CAR_TYPE_FAV) {
			// One listener is reused for every row; scrollItem updates its position each time a
			// row's menu is swiped open to the left.
			mDeleteFavListener = new DeleteFavListener(0);
			mRefreshListView.setRemoveListener(new SlideCutListView.RemoveListener() {
                @Override
				public void scrollItem(
						RemoveDirection direction,
						View menuView,
						int position) {
					if (menuView != null) {
						TextView deleteBtn = (TextView) menuView.findViewById(R.id.delete_fav);
                        if (direction == RemoveDirection.LEFT) {
                            mDeleteFavListener.setPosition(position);
                            deleteBtn.setOnClickListener(mDeleteFavListener);
                        } else {
                        	// Swiping in the other direction detaches the handler, so the hidden
                        	// delete button does nothing.
                        	deleteBtn.setOnClickListener(null);
                        }
                    }
				}
            });
		}
		
		tabBar = ((PurchaseTabBarWidget)view.findViewById(R.id.tab_bar));
			
		if (type == CAR_TYPE_FAV) {
			tabBar.setVisibility(View.GONE);
            view.findViewById(R.id.purchase_post_button).setVisibility(View.GONE);
            
            // Favourites get a swipe menu 75 dp wide that reveals the delete button.
            mRefreshListView.setExtraMenuWidth(ViewUtils.getPixels(75, getActivity()));
            mRefreshListView.setScrollItemId(R.id.swipe_layout);
            mRefreshListView.setScrollMenuEnable(true);
		} else if (type == CAR_TYPE_STORE || type == CAR_TYPE_ORDER) {			
			tabBar.setVisibility(View.GONE);
			view.findViewById(R.id.purchase_post_button).setVisibility(View.GONE);		
		} else {
			tabBar.setVisibility(View.GONE);
			// The full car list only asks for listings whose status is AD_STATUS_SUCCESS.
			filterMap.put("stat", IntranetConstant.AD_STATUS_SUCCESS);
			refreshType = REFRESH_TYPE_NEW;		    
		    tabBar.setHandler(handler);
		    ((ImageView)view.findViewById(R.id.purchase_post_button)).setImageResource(R.drawable.post_car_button);
			view.findViewById(R.id.purchase_post_button).setOnClickListener(onClickListener);
		}

		mRefreshListView.setOnLoadDataListener(mLoadDataListener);
		selectLayoutView.setVisibility(View.GONE);
		
		mLoadingDialog = LoadingDialog.getInstance(getActivity());
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	public void receiveMessage(Message msg) {
		tabBar.receiveMessage(msg);
	}

	public void setAreaParam(List<CityModel> cityModelList) {
		paramMap.put("收车区域", CarInfoUtil.getAreaValue(cityModelList));
	}

	@Override
	public void onResume() {
	    // Every resume resets the offsets and reloads the first page, so the list shows changes
	    // made on other screens.
	    refreshData();
		super.onResume();
	}
	
	OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(getActivity(), InnerNetPostActivity.class);
			getActivity().startActivity(intent);
		}
	};
	
	@Override
	public void onDestroyView() {
		saveStateToArgument();
		super.onDestroyView();
	}
	/**
	 * Keeps the current order tab in the fragment arguments because onCreateView reads userType
	 * and dataType from there.
	 */
	private void saveStateToArgument(){
		Bundle outState = getArguments();
		if(outState != null){
			outState.putInt("dataType", dataType);
			outState.putInt("userType", userType);
		}
	}
	
	//每次请求都新建实例并记下当时的refreshType，避免频繁刷新时结果按错误的refreshType处理
	class MyFindCallback<T> extends FindCallback<AVObject> {
		/**
		 * Field initializers run in the constructor, so the value is read at the moment new
		 * MyFindCallback() is handed to AVOSUtils.
		 */
		private final int mrefreshType = refreshType;

		@Override
		public void done(List<AVObject> result, AVException e) {
			if (e == null) {
				updateWhenSuccess(result, mrefreshType);
			} else {
				// On error the loading dialog is closed and getAllData is called on the list view,
				// as for a short page.
				mLoadingDialog.dismiss();
				Toast.makeText(CartierApplication.getContext(), "请稍后尝试" + e.toString(),
						Toast.LENGTH_SHORT).show();
				mRefreshListView.getAllData();
			}
		}
	}
	
	private void initProfileData() {
		// Without a stored profile the user is sent to LoginActivity and the host activity is
		// finished.
		Profile profile = CartierApplication.loadCurrentCustomer();
		if (profile != null) {
			userId = profile.getId();
			// Only the store type loads here; favourites and orders wait for the refreshData call
			// in onResume.
			if (type == CAR_TYPE_STORE) {
				((InnerNetListActivity)getActivity()).initTabBarWidget(userId);
			    filterMap.put("user_id", userId);
			    filterMap.put("seller_id", userId);
				filterMap.put("stat", IntranetConstant.AD_STATUS_SUCCESS);
				refreshType = REFRESH_TYPE_NEW;
				Log.i("log_ren", "initProfileData:initData");
				initData(0, SIZE);
			}
		} else {
			WinToast.makeText(CartierApplication.getContext(), "token过期，请重新登陆").show();
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			((Activity)mContext).finish();

		}
	}
	
	private void initData(int from, int size) {
		
		// Personal lists need a user id; without one, no request is sent.
		if (type != CAR_TYPE_NORMAL && userId == null)
			return;
		
		paramMap.put("from", from);
		paramMap.put("size", size);
		if (type == CAR_TYPE_FAV) {
			AVOSUtils.getFavList(from, size, userId, new MyFindCallback<AVObject>());
		} else if (type == CAR_TYPE_ORDER) {
			// Orders are filtered by the user's side (seller_id or buyer_id) and by dataType as
			// the order status.
			if (userType == OrderListActivity.SELLER) {
				filterMap.put("seller_id", userId);
				filterMap.put("order_stat", dataType);
			} else {
				filterMap.put("buyer_id", userId);
				filterMap.put("order_stat", dataType);
			}
			AVOSUtils.getOrderList(from, size, filterMap, new MyFindCallback<AVObject>());
		} else if (type == CAR_TYPE_STORE && filterMap.containsValue(IntranetConstant.AD_STATUS_INSELL)) {
			filterMap.put("seller_id", userId);
			filterMap.put("non_stat_list", IntranetConstant.NOT_DEALING_ORDER_STATUS_LIST);
			AVOSUtils.getOrderList(from, size, filterMap, new MyFindCallback<AVObject>());
		} else {
			AVOSUtils.getAdList(from, size, filterMap, new MyFindCallback());
		}
	
	}
	
	public void setFilter(HashMap<String, Object> filterMap) {
		// Keeps the caller's map itself, so the user keys added below also appear in the caller's
		// map.
		this.filterMap = filterMap;
		if (type == CAR_TYPE_STORE) {
			filterMap.put("user_id", userId);
			filterMap.put("seller_id", userId);
		}
		refreshType = REFRESH_TYPE_NEW;
		Log.i("log_ren", "setFilter:initData");
		initData(0, SIZE);
	}
	
	public HashMap<String, Object> getFilter() {
		return this.filterMap;
	}
	
	public void setOrderType(int userType, int dataType) {
		if (type == CAR_TYPE_ORDER && mAdapter != null) {
			if (userType == OrderListActivity.SELLER) {
				// The other side's id key is removed, so only one of buyer_id and seller_id
				// filters the query.
				filterMap.remove("buyer_id");
				filterMap.put("seller_id", userId);
				filterMap.put("order_stat", dataType);
			} else {
				filterMap.remove("seller_id");
				filterMap.put("buyer_id", userId);
				filterMap.put("order_stat", dataType);
			}
			this.userType = userType;
			this.dataType = dataType;
			((OrderListAdapter)mAdapter).setType(dataType, userType);
			refreshType = REFRESH_TYPE_NEW;
			// Offsets are reset, so the first page replaces the list.
			FROM_START = 0;
			FROM_END = 0;
			AVOSUtils.getOrderList(0, SIZE, filterMap, new MyFindCallback<AVObject>());
		}
	}
	
	//刷新成功后调用的方法 
	private void updateWhenSuccess(List<AVObject> result,final int mrefreshType){
	    //如果结果为空！防止空异常
		if(result == null){
			mLoadingDialog.dismiss();
			return;
		}
	    		
		List modelList;
		// The result kind is detected from the first row: a sellerId field means order rows,
		// otherwise car rows; an empty result goes to the car converter.
		if(result.size() != 0 && result.get(0).getString("sellerId") != null){
			 modelList = AVOSUtils.converOrderModelList(result);
		}else{
			 modelList = AVOSUtils.converInnernetCarModelList(result);
		}
		
		// FROM_END is 0 after refreshData or setOrderType, so the old rows are dropped before any
		// merge.
		if(FROM_END == 0){
			mListData.clear();
		}
		
		if(mrefreshType == REFRESH_TYPE_PREVIOUS){
			mListData.addAll(0,modelList);
			//数据超过上限时，从尾部移除多余的数据
			if(mListData.size() > MAX_ITEM_NUMBER){
				// Example: 200 rows plus 20 prepended makes 220; 180 are removed from the tail,
				// leaving 40, and FROM_END drops by 180.
				for(int i = 0;i < MAX_ITEM_NUMBER - SIZE;i++){
					mListData.removeLast();
				}
				FROM_END -= MAX_ITEM_NUMBER - SIZE;
			}
		}else if(mrefreshType == REFRESH_TYPE_NEXT_PAGE){
			// Example: with FROM_START 0 and FROM_END 200, a page of 20 gives 220 rows and
			// FROM_END 220; 180 front rows go, leaving 40 rows for offsets 180 to 220, so
			// FROM_START becomes 180.
			mListData.addAll(modelList);   
			FROM_END += modelList.size();
			//数据超过上限时，从头部移除多余的数据
			if(mListData.size() > MAX_ITEM_NUMBER){
				for(int i = 0;i < MAX_ITEM_NUMBER - SIZE;i++){
					mListData.removeFirst();
				}
				FROM_START += MAX_ITEM_NUMBER - SIZE;
			}
		}else{
			// NEW and SORT replace the list and reset the window to start at offset 0.
			mListData.clear();
			mListData.addAll(modelList);   
			FROM_END = modelList.size();
			FROM_START = 0;
		}
		
		// The host tab bar gets the filter and the loaded row count, not a server total.
		if (getActivity() instanceof InnerNetListActivity && type != CAR_TYPE_FAV) {
			 ((InnerNetListActivity)getActivity()).updateTabBarText(filterMap, mListData.size());
		}

		if (mAdapter instanceof InnernetListItemAdapter) {
			((InnernetListItemAdapter) mAdapter).setDataList(mListData);
		} else {
			((OrderListAdapter) mAdapter).setDataList(mListData);
		}
		
		mAdapter.notifyDataSetChanged();
		
		Log.e("car_list","CarInfoConnectionManager.getCarList from is "+FROM_START + "   "+FROM_END);
		
		// A full page of SIZE (20) rows calls getPartialData; a shorter one calls getAllData.
		if(modelList.size() >= SIZE){
			mRefreshListView.getPartialData();
		}else{
		    mRefreshListView.getAllData();
		}
		mLoadingDialog.dismiss();
	}
	
	private void showCount(int count){  
	    if (getActivity() == null
				|| getActivity().isFinishing()) {
	    	return;
	    }
		
		if (countPopWindow != null) {
			countPopWindow.dismiss();
		}
	    
	    Log.i("log_ren", "refresh_type" + refreshType);
	    // Nothing is shown when refreshType is NEXT_PAGE or SORT.
	    if (refreshType == REFRESH_TYPE_NEXT_PAGE 
	    		|| refreshType == REFRESH_TYPE_SORT) {
	    	return;
	    }
		View counterView = ((LayoutInflater)getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.ui_toast_rect, null);
		TextView textView = (TextView) counterView.findViewById(android.R.id.message);
		String str = "共找到" + count + "个车源";
		
		if (!TextUtils.isEmpty(searchKey)) {
			str = "搜索“" + searchKey + "”" + str;
		}
		textView.setText(str);
		// The popup is created once and then reused with the new content view.
		if (countPopWindow == null) {
			countPopWindow = new PopupWindow(counterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		} else {
			countPopWindow.setContentView(counterView);
		}
		countPopWindow.setFocusable(false);
		// It is anchored under the selection bar when that is visible, otherwise under the tab
		// bar.
		if (selectLayoutView.getVisibility() == View.VISIBLE) {
			countPopWindow.showAsDropDown(selectLayoutView);
		} else {
			countPopWindow.showAsDropDown(tabBar);
		}
		// Any pending dismiss is cancelled first, so the new popup stays up for the full 2000 ms.
		handler.removeMessages(HANDLER_AUTO_DISMISS);
		handler.sendEmptyMessageDelayed(HANDLER_AUTO_DISMISS, 2000);
	}
	
	private void clearSelect() {
		selectLayoutView.setVisibility(View.GONE);
		tabBar.setTitleByType(1, "不限", false);
		tabBar.setTitleByType(3, "不限", false);
		tabBar.setTitleByType(4, "默认排序", false);
		// Clears the search and filter parameters along with the titles, then reloads from offset
		// 0.
		paramMap.clear();
		searchKey = "";
		refreshData();
	}
	
	public void showSelectLayout(String key, String price, String brand) {
		if (!TextUtils.isEmpty(key)) {
			selectLayoutView.setVisibility(View.VISIBLE);
			selectTextView.setText("已选条件:" + key);
		} else {
			selectTextView.setText("已选条件:");
			selectLayoutView.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(price)) {
			tabBar.setTitleByType(1, price, true);
		} else {
			tabBar.setTitleByType(1, "价格", false);
		}
		
		if (!TextUtils.isEmpty(brand)) {
			// Brand text is cut to at most 2 lines of 5 characters for the tab title.
			String cutString=cutStringIntoLines(brand, 2, 5);
			tabBar.setTitleByType(3, cutString, true);
		} else {
			tabBar.setTitleByType(3, "品牌", false);
		}
		
		tabBar.setTitleByType(4, "默认排序", false);
		
	}
	
	public void hideSelectLayout() {
		showSelectLayout(null, null, null);
	}
	
	public void refreshData(){
		// Shows the loading dialog; updateWhenSuccess or the error path in MyFindCallback closes
		// it.
		mLoadingDialog.show();
	    FROM_START = 0;
	    FROM_END = 0;
	    mListData.clear();
	    Log.i("log_ren", "refreshData:initData");
	    // FROM_END is 0 here, so this asks for the first SIZE rows.
	    initData(FROM_END, SIZE);
	}
	
	public void setPiceParam(ArrayValueMetaData item) {
		// A price is stored only when the value array has at least two entries; anything shorter
		// removes the price key.
		if (item.value != null && item.value.length > 1) {
			paramMap.put("收车价格", item.value);
			TrackInfo trackInfo = TrackInfo.getInstance();
			EventInfo event = new EventInfo();
			event.initInfo("Filterprice", item.label, NetworkUtil.getNetworkType(getActivity()));
			trackInfo.addEvent(event);
		} else {
			paramMap.remove("收车价格"); 
		}
	}
	
	public void setBrandParam(CarType item) {
		CarInfoUtil.setBrandParam(item, paramMap);
	}
	
	public void setSortParam(int sort) {
	    //记录排序筛选的统计事件
	    TrackInfo trackInfo = TrackInfo.getInstance();
	    EventInfo event = new EventInfo();
	    String info = null;
	    // Sort codes 1 to 4 are logged as tracking events; other codes log nothing.
	    switch (sort){
	    case 1:
	    	info = "Filterarrangement_1";
	    	break;
	    case 2:
	    	info = "Filterarrangement_2";
	    	break;
	    case 3:
	    	info = "Filterarrangement_3";
	    	break;
	    case 4:
	    	info = "Filterarrangement_4";
	    	break;
	    }
	    if (info != null){
	        event.initInfo(info, null, NetworkUtil.getNetworkType(getActivity()));
	        trackInfo.addEvent(event);
	    }
	    
		// -1 removes the sort key; any other code is mapped through FilterConsts.getSortValue.
		if (sort != -1) {
			paramMap.put("sort", FilterConsts.getSortValue(sort));
		} else {
			paramMap.remove("sort"); 
		}
	}
	
	public void setSearchKey(String search) {
		// A non-empty search clears every other parameter and hides the selection bar, so the
		// search replaces the filters; an empty one clears only the query.
		if (!TextUtils.isEmpty(search)) {
			paramMap.clear();
			searchKey = search;
			paramMap.put("query", searchKey);
			hideSelectLayout();
		    EventInfo event = new EventInfo();
		    event.initInfo("Search", search, NetworkUtil.getNetworkType(getActivity()));
		    TrackInfo trackInfo = TrackInfo.getInstance();
		    trackInfo.addEvent(event);
		} else {
			searchKey = null;
			paramMap.remove("query");
		}
	}
	
	private PullToRefreshListView.OnLoadDataListener mLoadDataListener = new PullToRefreshListView.OnLoadDataListener(){
		@Override
		public void onLoadData() {
			// Loading more continues from FROM_END; with nothing loaded, it is a fresh first page.
			if( FROM_END != 0 ){
				refreshType = REFRESH_TYPE_NEXT_PAGE;
			}else{
				refreshType = REFRESH_TYPE_NEW;
			}
			Log.i("log_ren","OnLoadDataListener:initData");
			initData(FROM_END,SIZE);
		}
	};
	
	private PullToRefreshListView.OnRefreshDataListener mRefreshListener = new PullToRefreshListView.OnRefreshDataListener(){
		@Override
		public void onRefreshData() {
			refreshType = REFRESH_TYPE_NEW;
			if( FROM_START != 0 ){
				// Pulling down steps the window back one page but never below 0; e.g. FROM_START
				// 180 asks for the rows from 160 to 179.
				FROM_START = FROM_START - SIZE >= 0 ? FROM_START - SIZE : 0;
				refreshType = REFRESH_TYPE_PREVIOUS;
			}
			Log.i("log_ren","OnRefreshDataListener:initData");
			initData(FROM_START,SIZE);
		}
	};

	private OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Both scroll callbacks are passed on unchanged to the list view.
            mRefreshListView.onScrollStateChanged(view, scrollState);
        }

        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            mRefreshListView.onScroll(view,
                                      firstVisibleItem, 
                                      visibleItemCount,
                                      totalItemCount);
        }
    };

    /**
     * Message code for closing the count popup; showCount posts it with a 2000 ms delay.
     */
    public final static int HANDLER_AUTO_DISMISS = 11;
    
    
    /**
     * For the full car list this handler is also given to the tab bar through setHandler.
     */
    public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case HANDLER_AUTO_DISMISS:
				try {
					// The popup may never have been created, so a failure here is caught and
					// logged.
					countPopWindow.dismiss();
				} catch (Exception e) {
				    Log.e("error", "countPopWindow Not show so cannot cancel");
				}
				break;
			case FilterConsts.MSG_PRICE: {
				// Each filter message updates the parameters and then reloads from offset 0; sort
				// uses REFRESH_TYPE_SORT, so no count popup is shown for it.
				setPiceParam((ArrayValueMetaData) msg.obj);
				refreshType = REFRESH_TYPE_NEW;
				refreshData();
				return;
			}
			case FilterConsts.MSG_BRAND: {
				setBrandParam((CarType) msg.obj);
				refreshType = REFRESH_TYPE_NEW;
				refreshData();
				return;
			}
			case FilterConsts.MSG_SORT: {
				setSortParam((Integer) msg.obj);
				refreshType = REFRESH_TYPE_SORT;
				refreshData();
				return;
			}
				
			case FilterConsts.MSG_KEY: {
				setSearchKey((String) msg.obj);
				refreshType = REFRESH_TYPE_NEW;
				refreshData();
				return;
			}
			case FilterConsts.MSG_AREA: {
				refreshType = REFRESH_TYPE_NEW;
				refreshData();
				return;
			}
			}
		};
	};
	
	@Override
	public void onDestroy() {
	    // Dismisses the dialog and popup and drops the pending auto-dismiss, so nothing fires
	    // after the fragment is gone.
	    if (mLoadingDialog != null){
	        mLoadingDialog.dismiss();
	    }
		handler.removeMessages(HANDLER_AUTO_DISMISS);
		if (countPopWindow != null) {
			countPopWindow.dismiss();
		}
		super.onDestroy();
	}
	
	
	//按每行最大字数把文字切成多行，超过最大行数的部分截掉
	private String cutStringIntoLines(String searchWords,int maxLines,int maxWordsPerLine){
        String resultStr=searchWords;
 
        // A non-positive line limit gives an empty string; empty text or text that fits in one
        // line is returned as is.
        if(maxLines<=0){
        	 resultStr="";
        }else if(TextUtils.isEmpty(searchWords) ||searchWords.length()<=maxWordsPerLine ){
            ;
        }else{
        	
              int length=searchWords.length();
              // Text longer than maxLines * maxWordsPerLine is truncated to that many characters
              // before splitting.
              if(length>maxLines*maxWordsPerLine){
            	  searchWords=searchWords.substring(0, maxLines*maxWordsPerLine);
              }
              int lines;
              if(length%maxWordsPerLine==0){
                  lines=length/maxWordsPerLine;
              }else{
                  lines=(maxWordsPerLine)/maxWordsPerLine+1;
                  
              }
              if(lines>maxLines){
            	  lines = maxLines;
              }

              // Example with 2 and 5: "ABCDEFGH" has 8 characters, so lines is 2; the loop adds
              // "ABCDE" and a newline once, then the tail "FGH" follows, giving "ABCDE\nFGH".
              StringBuffer logBuffer=new StringBuffer();
              for(int i=0;i<lines-1;i++){
                 logBuffer.append(searchWords.substring(0, maxWordsPerLine)); 
                 logBuffer.append('\n');
              }
              logBuffer.append(searchWords.substring(maxWordsPerLine));
              resultStr=logBuffer.toString();
        } 
        return resultStr; 
    }

	
	/**
	 * Set while a favourite lookup is running, so a second tap does not start another request.
	 */
	private boolean requestLock = false;
	
	private DeleteFavListener mDeleteFavListener;
	
	private class DeleteFavListener implements OnClickListener {
		
		private int position;
		
		public DeleteFavListener(int position) {
        	this.position = position;
		}
		public void setPosition(int position) {
        	this.position = position;
		}
        @Override
		public void onClick(View v) {
            if (requestLock)
                return;
                    
            requestLock = true;
            // The row is read at the swiped position as given and kept, so it can be removed by
            // identity after deletion.
            final BaseModel favData = mListData.get(position);
            // Deleting takes two requests: find the favourite record for this user and car, then
            // delete that record by its object id.
            AVOSUtils.findFav(userId, ((InnernetCarModel) favData).getId(), new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> list, AVException e) {
				    if (e == null && list.size() > 0) {
				    	String id = list.get(0).getObjectId();
				    	AVOSUtils.deleteFav(id, new SaveCallback() {

	    	    			@Override
	    					public void done(AVException e) {
	    						if (e == null) {
	    							// The row is removed locally and the adapter notified, with no
	    							// reload from the server.
	    							mListData.remove(favData);
	    				            if(mAdapter != null){
	    				            	mAdapter.notifyDataSetChanged();
	    				            }
	    						} else {
	    							Toast.makeText(CartierApplication.getContext(), "请求失败，请稍后尝试", Toast.LENGTH_SHORT).show();
	    			    			mRefreshListView.getAllData();
	    						}
	    					}
	    	            });     
				    } else {
		    			Toast.makeText(CartierApplication.getContext(), "请求失败，请稍后尝试", Toast.LENGTH_SHORT).show();
		    			mRefreshListView.getAllData();
				    }
		    		// The lock is released once the lookup answers, while the delete request may
		    		// still be running.
		    		requestLock = false;
				
				}});
		}
	}

	private com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListAdapter.OnOrderStateChangedListener orderStateChangedListener
	= new OnOrderStateChangedListener() {
		
		@Override
		public void onOrderStateChanged(int oldState,int newState) {
			// A changed order state switches the host activity to the tab for the new state.
			if (mContext instanceof OrderListActivity) {
				((OrderListActivity)mContext).changedTab(newState);
			}
			
		}
	};
}
