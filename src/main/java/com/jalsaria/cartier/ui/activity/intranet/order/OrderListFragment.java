/*
 * Shows a paged list of the signed-in user's orders, as seller or buyer and for one order status,
 * in a pull-to-refresh list. Each fetch goes through initData, which puts the user's id and the
 * status into filterMap and asks AVOSUtils for one page, passing a MyFindCallback that remembers
 * which kind of refresh started it. updateWhenSuccess merges the page into mListData and keeps
 * FROM_START and FROM_END as the server offsets of the window the list holds. It then hands the
 * list to an adapter chosen by status. Filter messages sent to handler change paramMap or
 * searchKey and restart from offset zero.
 */
package com.jalsaria.cartier.ui.activity.intranet.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListAdapter;
import com.jalsaria.cartier.ui.activity.intranet.order.adapter.IntranetOrderBaseAdapter;
import com.jalsaria.cartier.ui.activity.intranet.order.adapter.NormalItemAdapter;
import com.jalsaria.cartier.ui.activity.intranet.order.adapter.WithBtnItemAdapter;
import com.jalsaria.cartier.ui.activity.intranet.order.adapter.WithTextItemAdapter;
import com.jalsaria.cartier.ui.fragment.BaseFragment;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.PurchaseTabBarWidget;
import com.jalsaria.cartier.ui.widget.SlideCutListView;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.NetworkUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OrderListFragment extends BaseFragment {

    /**
     * Refresh kinds, read through the value each callback captures: NEW, SORT and any other value
     * replace the list, NEXT_PAGE appends and PREVIOUS prepends.
     */
    public static final int REFRESH_TYPE_NEW = 1;
    public static final int REFRESH_TYPE_NEXT_PAGE = 2;
    public static final int REFRESH_TYPE_SORT = 3;
    public static final int REFRESH_TYPE_PREVIOUS = 4;
    /**
     * Cap on mListData; once it is exceeded, MAX_ITEM_NUMBER - SIZE items (180 with the page size
     * of 20) are dropped at once.
     */
    public static final int MAX_ITEM_NUMBER = 200;
    private int refreshType = REFRESH_TYPE_NEW;
    /**
     * Static, so the search text is shared by every instance of this fragment.
     */
    public static String searchKey;
    private SlideCutListView mRefreshListView;
    private TextView selectTextView;
    private View selectLayoutView;
    private View selectClearView;
    private int dataType;
    private int userType;
    private String userId;
    private IntranetOrderBaseAdapter mAdapter;
    private PurchaseTabBarWidget tabBar;
    private LoadingDialog mLoadingDialog;

    private LinkedList<OrderModel> mListData = new LinkedList<OrderModel>();
    private HashMap<String, Object> paramMap = new HashMap();
    private HashMap<String, Object> filterMap = new HashMap();
    /**
     * Server offsets around mListData: FROM_START is the offset of its first item and FROM_END the
     * offset just past its last. A FROM_END of 0 means nothing is loaded, which makes
     * updateWhenSuccess clear the list first.
     */
    private int FROM_END = 0;
    private int FROM_START = 0;
    /**
     * Page size for every request; a returned page shorter than this tells the list widget there
     * is no more data.
     */
    private int SIZE = 20;
    private boolean requestLock = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before initProfileData because that method starts the login screen and finishes the
        // activity through mContext.
        setContext(getActivity());
        initProfileData();
        View view = inflater.inflate(R.layout.purchase_list_layout, null);
        mRefreshListView = (SlideCutListView) view.findViewById(R.id.personal_car_list);
        selectLayoutView = view.findViewById(R.id.select_layout);
        selectTextView = (TextView) view.findViewById(R.id.select_content);
        selectClearView = view.findViewById(R.id.select_clear);
        selectClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelect();
            }
        });

        Bundle arguments = getArguments();
        // Defaults to seller and waiting orders; saveStateToArgument writes the current values
        // back, so a recreated view restores the last types set by setOrderType.
        userType = arguments.getInt("userType", OrderListActivity.SELLER);
        dataType = arguments.getInt("dataType", IntranetConstant.ORDER_STATUS_WAIT);
        // Needs mRefreshListView and both types already set, because the adapter class depends on
        // dataType.
        setOrderAdapter();

        tabBar = (PurchaseTabBarWidget) view.findViewById(R.id.tab_bar);
        tabBar.setVisibility(View.GONE);
        view.findViewById(R.id.purchase_post_button).setVisibility(View.GONE);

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

    public void setAreaParam(List<CityModel> models) {
        // Only stores the value; the refresh comes from the MSG_AREA message in handler.
        paramMap.put("收车区域", CarInfoUtil.getAreaValue(models));
    }

    @Override
    public void onResume() {
        // Reloads from offset zero on every resume, so orders changed on another screen show up on
        // return.
        refreshData();
        super.onResume();
    }

    /**
     * Without a stored profile, the user is sent to LoginActivity and the host activity is
     * finished, after a toast saying the session expired.
     */
    private void initProfileData() {
        Profile profile = CartierApplication.loadCurrentCustomer();
        if (profile != null) {
            userId = profile.getId();
        } else {
            WinToast.makeText(CartierApplication.getContext(), "token过期，请重新登陆").show();
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            ((Activity) mContext).finish();
        }
    }

    /**
     * Each call creates a new MyFindCallback that captures the current refreshType, so callers set
     * refreshType first. Only filterMap, from and size go to AVOSUtils; from and size are also
     * copied into paramMap.
     */
    private void initData(int from, int size) {
        paramMap.put("from", from);
        paramMap.put("size", size);
        if (userType == OrderListActivity.SELLER) {
            filterMap.put("seller_id", userId);
            filterMap.put("order_stat", dataType);
        } else {
            filterMap.put("buyer_id", userId);
            filterMap.put("order_stat", dataType);
        }
        AVOSUtils.getOrderList(from, size, filterMap, new MyFindCallback());
    }

    /**
     * Keeps the caller's map itself rather than a copy, so initData's id and status keys are also
     * written into it. Offsets are not reset here; the NEW result path resets them when the
     * response arrives.
     */
    public void setFilter(HashMap<String, Object> paramMap) {
        this.filterMap = paramMap;
        refreshType = REFRESH_TYPE_NEW;
        Log.i("log_dev", "setFilter:initData");
        initData(0, SIZE);
    }

    public HashMap<String, Object> getFilter() {
        return filterMap;
    }

    /**
     * Does nothing until onCreateView has built an adapter. It removes the other party's id key so
     * filterMap holds only one of seller_id and buyer_id. It then requests page zero directly,
     * without the loading dialog.
     */
    public void setOrderType(int userType, int dataType) {
        if (mAdapter != null) {
            if (userType == OrderListActivity.SELLER) {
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
            setOrderAdapter();
            refreshType = REFRESH_TYPE_NEW;
            FROM_START = 0;
            FROM_END = 0;
            AVOSUtils.getOrderList(0, SIZE, filterMap, new MyFindCallback());
        }
    }

    /**
     * The old adapter is released before it is replaced. Waiting and confirmed orders get
     * WithBtnItemAdapter, cancelled and failed ones WithTextItemAdapter, and every other status
     * NormalItemAdapter. The host activity must be a BaseActivity because of the cast.
     */
    public void setOrderAdapter() {
        if (mAdapter != null) {
            mAdapter.release();
        }

        if (IntranetConstant.ORDER_STATUS_WAIT == dataType || IntranetConstant.ORDER_STATUS_CONFIRM == dataType) {
            mAdapter = new WithBtnItemAdapter((BaseActivity) getActivity(), userType, dataType);
        } else if (IntranetConstant.ORDER_STATUS_CANCEL == dataType || IntranetConstant.ORDER_STATUS_FAILED == dataType) {
            mAdapter = new WithTextItemAdapter((BaseActivity) getActivity(), userType, dataType);
        } else {
            mAdapter = new NormalItemAdapter((BaseActivity) getActivity(), userType, dataType);
        }
        mRefreshListView.setAdapter(mAdapter);
    }

    /**
     * mrefreshType is set when the callback is constructed, so a response is merged by the refresh
     * type in force when its request was sent, even if refreshType changes before it returns.
     */
    class MyFindCallback<AVObject> extends FindCallback<com.avos.avoscloud.AVObject> {
        private final int mrefreshType = refreshType;

        public MyFindCallback(){
        }

        @Override
        public void done(List<com.avos.avoscloud.AVObject> avObjects, AVException avException) {
            if (avException == null) {
                updateWhenSuccess(avObjects, mrefreshType);
            } else {
                // On error the dialog closes, a toast shows the exception, and the list is marked
                // fully loaded so the widget stops asking for more.
                mLoadingDialog.dismiss();
                Toast.makeText(CartierApplication.getContext(), "请稍后尝试" + avException.toString(), Toast.LENGTH_SHORT).show();
                mRefreshListView.getAllData();
            }
        }
    }

    private void updateWhenSuccess(List<com.avos.avoscloud.AVObject> avObjects, int mrefreshType) {
        // A null result only closes the dialog; the list and offsets stay as they were.
        if (avObjects == null) {
            mLoadingDialog.dismiss();
        } else {
            int loadSize = 0;
            List<OrderModel> newList = new LinkedList<OrderModel>();
            if (avObjects.size() != 0) {

                newList = AVOSUtils.converOrderModelList(avObjects);
            }

            // A FROM_END of 0 marks a fresh load, so old items are cleared whatever the refresh
            // type.
            if (FROM_END == 0) {
                mListData.clear();
            }

            // Keep at most MAX_ITEM_NUMBER items, dropping from the side opposite to the loaded page
            if (mrefreshType == REFRESH_TYPE_PREVIOUS) {
                mListData.addAll(0, newList);
                // Example: with 200 items at offsets 20..219, prepending offsets 0..19 gives 220
                // items, so the last 180 are removed and FROM_END falls from 220 to 40.
                if (mListData.size() > MAX_ITEM_NUMBER) {
                    for (int i = 0; i < MAX_ITEM_NUMBER - SIZE; i++) {
                        mListData.removeLast();
                    }
                    FROM_END -= MAX_ITEM_NUMBER - SIZE;
                }
            } else if (mrefreshType == REFRESH_TYPE_NEXT_PAGE) {
                mListData.addAll(newList);
                loadSize = newList.size();
                FROM_END += loadSize;
                // Example: with 200 items at offsets 0..199, appending 200..219 gives 220 items,
                // so the first 180 are removed, leaving 180..219 with FROM_START 180 and FROM_END
                // 220.
                if (mListData.size() > MAX_ITEM_NUMBER) {
                    for (int i = 0; i < MAX_ITEM_NUMBER - SIZE; i++) {
                        mListData.removeFirst();
                    }
                    FROM_START += MAX_ITEM_NUMBER - SIZE;
                }
            } else {
                // A replacing load restarts the window at offset 0, ending after the items just
                // received.
                mListData.clear();
                mListData.addAll(newList);
                loadSize = newList.size();
                FROM_END = loadSize;
                FROM_START = 0;
            }

            mAdapter.setDataList(mListData);
            mAdapter.notifyDataSetChanged();
            Log.e("car_list", "CarInfoConnectionManager.getCarList from is " + FROM_START + "   " + FROM_END);
            // A full page means more rows may exist, so the widget keeps offering to load more; a
            // short or empty page marks the end.
            if (newList.size() >= SIZE) {
                mRefreshListView.getPartialData();
            } else {
                mRefreshListView.getAllData();
            }
            mLoadingDialog.dismiss();
        }
    }

    private PopupWindow countPopWindow;
    public static final int HANDLER_AUTO_DISMISS = 11;
    /**
     * Each filter case sets refreshType before refreshData because the new callback captures it.
     * MSG_SORT uses REFRESH_TYPE_SORT, which showCount treats differently from the other cases.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FilterConsts.MSG_BRAND:
                    CarType carType = (CarType) msg.obj;
                    setBrandParam(carType);
                    refreshType = REFRESH_TYPE_NEW;
                    refreshData();
                    break;

                case FilterConsts.MSG_AREA:
                    refreshType = REFRESH_TYPE_NEW;
                    refreshData();
                    break;
                case FilterConsts.MSG_SORT:
                    int sortIndex = (Integer) msg.obj;
                    setSortParam(sortIndex);
                    refreshType = REFRESH_TYPE_SORT;
                    refreshData();
                    break;
                case FilterConsts.MSG_PRICE:
                    ArrayValueMetaData metaData = (ArrayValueMetaData) msg.obj;
                    setPiceParam(metaData);
                    refreshType = REFRESH_TYPE_NEW;
                    refreshData();
                    break;
                case FilterConsts.MSG_KEY:
                    String keyWords = (String) msg.obj;
                    setSearchKey(keyWords);
                    refreshType = REFRESH_TYPE_NEW;
                    refreshData();
                    break;

                case HANDLER_AUTO_DISMISS:
                try {
                    // The catch also covers a popup that was never created, since countPopWindow
                    // starts as null.
                    countPopWindow.dismiss();
                } catch (Exception e) {
                    Log.e("error", "countPopWindow Not show so cannot cancel");
                }
                break;
            }
        }
    };

    /**
     * Returns early when the activity is gone or finishing, because a popup cannot be shown on it
     * then.
     */
    private void showCount(int count) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (countPopWindow != null) {
            countPopWindow.dismiss();
        }
        Log.i("log_dev", "refresh_type" + refreshType);
        // Any earlier popup is closed first; no new count popup is shown for next-page loads or
        // re-sorts.
        if (refreshType == REFRESH_TYPE_NEXT_PAGE || refreshType == REFRESH_TYPE_SORT){
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ui_toast_rect, null);
        TextView msgView = (TextView) v.findViewById(android.R.id.message);
        String msg = "共找到" + count + "个车源";
        // With a search active, the message is prefixed with the quoted search text.
        if (!TextUtils.isEmpty(searchKey)){
            msg = "搜索“" + searchKey + "”" +msg;
        }
        msgView.setText(msg);

        // The popup is built once and then reused with new content.
        if (countPopWindow == null) {
            countPopWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            countPopWindow.setContentView(v);
        }

        countPopWindow.setFocusable(false);
        // Anchored under the selected-conditions bar when it is visible, otherwise under the tab
        // bar.
        if (selectLayoutView.getVisibility() == View.VISIBLE) {
            countPopWindow.showAsDropDown(selectLayoutView);
        } else {
            countPopWindow.showAsDropDown(tabBar);
        }

        // Removing the pending message first means only the newest popup's 2000 ms timer runs.
        handler.removeMessages(HANDLER_AUTO_DISMISS);
        handler.sendEmptyMessageDelayed(HANDLER_AUTO_DISMISS, 2000);
    }

    /**
     * Resets the price, brand and sort tab titles (types 1, 3 and 4 as used in showSelectLayout),
     * clears every stored filter and the search text, then reloads.
     */
    private void clearSelect() {
        selectLayoutView.setVisibility(View.GONE);
        tabBar.setTitleByType(1, "不限", false);
        tabBar.setTitleByType(3, "不限", false);
        tabBar.setTitleByType(4, "默认排序", false);

        paramMap.clear();
        searchKey = "";
        refreshData();
    }

    public void showSelectLayout(String selectCondition, String selectPrice, String selectBrand) {
        // An empty condition hides the bar and leaves just its label prefix.
        if (!TextUtils.isEmpty(selectCondition)) {
            selectLayoutView.setVisibility(View.VISIBLE);
            selectTextView.setText("已选条件:" + selectCondition);
        } else {
            selectTextView.setText("已选条件:");
            selectLayoutView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(selectPrice)) {
            tabBar.setTitleByType(1, selectPrice, true);
        } else {
            tabBar.setTitleByType(1, "价格", false);
        }

        if (!TextUtils.isEmpty(selectBrand)) {
            // The brand title is wrapped to at most two lines of five characters.
            selectBrand = cutStringIntoLines(selectBrand, 2, 5);
            tabBar.setTitleByType(3, selectBrand, true);
        } else {
            tabBar.setTitleByType(3, "品牌", false);
        }

        tabBar.setTitleByType(4, "默认排序", false);
    }

    public void hideSelectLayout() {
        showSelectLayout(null, null, null);
    }

    /**
     * Uses whatever refreshType is current. The list and offsets are cleared before the request,
     * so the page that comes back starts a new window.
     */
    public void refreshData() {
        mLoadingDialog.show();
        FROM_START = 0;
        FROM_END = 0;
        mListData.clear();
        Log.i("log_dev", "refreshData:initData");
        initData(FROM_END, SIZE);
    }

    public void setPiceParam(ArrayValueMetaData valueMetaData) {
        // Only a value array with at least two entries is kept, and that choice is logged as a
        // tracking event; anything else drops the price filter.
        if (valueMetaData.value != null && valueMetaData.value.length > 1) {
            paramMap.put("收车价格", valueMetaData.value);
            TrackInfo trackInfo = TrackInfo.getInstance();
            EventInfo eventInfo = new EventInfo();
            eventInfo.initInfo("Filterprice", valueMetaData.label, NetworkUtil.getNetworkType(getActivity()));
            trackInfo.addEvent(eventInfo);
        } else {
            paramMap.remove("收车价格");
        }

    }

    public void setBrandParam(CarType carType) {
        CarInfoUtil.setBrandParam(carType, paramMap);
    }

    public void setSortParam(int sortIndex) {
        TrackInfo trackInfo = TrackInfo.getInstance();
        EventInfo eventInfo = new EventInfo();

        // Indexes 1 to 4 each log their own tracking event; other indexes log nothing.
        switch (sortIndex) {
            case 1:
                eventInfo.initInfo("Filterarrangement_1", null, NetworkUtil.getNetworkType(getActivity()));
                trackInfo.addEvent(eventInfo);
                break;
            case 2:
                eventInfo.initInfo("Filterarrangement_2", null, NetworkUtil.getNetworkType(getActivity()));
                trackInfo.addEvent(eventInfo);
                break;
            case 3:
                eventInfo.initInfo("Filterarrangement_3", null, NetworkUtil.getNetworkType(getActivity()));
                trackInfo.addEvent(eventInfo);
                break;
            case 4:
                eventInfo.initInfo("Filterarrangement_4", null, NetworkUtil.getNetworkType(getActivity()));
                trackInfo.addEvent(eventInfo);
                break;

            default:
                break;
        }

        // -1 removes sorting; any other index is mapped through FilterConsts.getSortValue.
        if (sortIndex != -1) {
            paramMap.put("sort", FilterConsts.getSortValue(sortIndex));
        } else {
            paramMap.remove("sort");
        }
    }

    public void setSearchKey(String keyWords) {
        // A non-empty search clears every other stored filter and the shown conditions, so a
        // search replaces earlier filters. An empty one clears only the query.
        if (!TextUtils.isEmpty(keyWords)) {
            paramMap.clear();
            searchKey = keyWords;
            paramMap.put("query", searchKey);
            hideSelectLayout();

            EventInfo eventInfo = new EventInfo();
            eventInfo.initInfo("Search", keyWords, NetworkUtil.getNetworkType(getActivity()));
            TrackInfo trackInfo = TrackInfo.getInstance();
            trackInfo.addEvent(eventInfo);
        } else {
            searchKey = null;
            paramMap.remove("query");
        }
    }

    @Override
    public void onDestroy() {
        // The pending auto-dismiss message is removed before the popup is dismissed, so handler
        // does not act on it after destruction.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        handler.removeMessages(HANDLER_AUTO_DISMISS);
        if (countPopWindow != null) {
            countPopWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Wraps text into at most lineNum lines of lineLength characters. Example with 2 and 5:
     * "ABCDEFGH" becomes "ABCDE\nFGH". A 12-character text is first cut to 10, then split into two
     * lines of five.
     */
    private String cutStringIntoLines(String fullString, int lineNum, int lineLength) {
        if (lineNum <= 0) {
            return "";
        }
        // Text that already fits on one line is returned unchanged, and so is null or empty text.
        if (TextUtils.isEmpty(fullString) || fullString.length() <= lineLength) {
            return fullString;
        }
        int length = fullString.length();
        if (length > lineNum * lineLength) {
            fullString = fullString.substring(0, lineNum * lineLength);
        }
        int lineNumReal;
        if (length % lineLength == 0) {
            lineNumReal = length / lineLength;
        } else {
            lineNumReal = lineLength / lineLength + 1;

        }
        if (lineNumReal > lineNum) {
            lineNumReal = lineNum;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < lineNumReal - 1; i++) {
            stringBuffer.append(fullString.substring(0, lineLength));
            stringBuffer.append('\n');
        }
        stringBuffer.append(fullString.substring(lineLength));
        return stringBuffer.toString();
    }

    private void saveStateToArgument() {
        // Saves the current types into the arguments Bundle so onCreateView reads them back when
        // the view is rebuilt.
        if (getArguments() != null) {

            Bundle b = getArguments();
            b.putInt("dataType", dataType);
            b.putInt("userType", userType);
        }
    }

    @Override
    public void onDestroyView() {
        saveStateToArgument();
        super.onDestroyView();
    }

    private PullToRefreshListView.OnLoadDataListener mLoadDataListener = new PullToRefreshListView.OnLoadDataListener() {
        @Override
        public void onLoadData() {
            // Loads the page after FROM_END as a next page. When nothing is loaded yet, it fetches
            // from offset 0 as a new load.
            if (FROM_END != 0) {
                refreshType = REFRESH_TYPE_NEXT_PAGE;
            } else {
                refreshType = REFRESH_TYPE_NEW;
            }
            Log.i("log_dev", "OnLoadDataListener:initData");
            initData(FROM_END, SIZE);
        }
    };

    private PullToRefreshListView.OnRefreshDataListener mRefreshListener = new PullToRefreshListView.OnRefreshDataListener() {
        @Override
        public void onRefreshData() {
            refreshType = REFRESH_TYPE_NEW;
            // When the window does not start at offset 0, it steps back one page, floored at 0,
            // and prepends that page. Example: FROM_START 180 becomes 160, and offsets 160..179
            // are requested.
            if (FROM_START != 0) {
                FROM_START = (FROM_START - 20) >= 0 ? FROM_START - 20 : 0;
                refreshType = REFRESH_TYPE_PREVIOUS;
            }
            Log.i("log_dev", "OnRefreshDataListener:initData");
            initData(FROM_START, SIZE);
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Both scroll callbacks are handed straight to the list widget.
            mRefreshListView.onScrollStateChanged(absListView, scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mRefreshListView.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    private OrderListAdapter.OnOrderStateChangedListener orderStateChangedListener = new OrderListAdapter.OnOrderStateChangedListener() {
        @Override
        public void onOrderStateChanged(int oldState, int newState) {
            // The tab is changed only when the host is an OrderListActivity, which gets the new
            // order state.
            if(mContext instanceof OrderListActivity){
                ((OrderListActivity) mContext).changedTab(newState);
            }
        }
    };
}
