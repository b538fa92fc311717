/*
 * Builds a configurable home screen from a JSON list of sections, first from a copy cached in
 * shared preferences and then from a fresh server copy. initHomeConfigFromJson turns the visible
 * sections into maps keyed by a contiguous position, and initViews turns each position into either
 * a FlowGridView with a GridAdapter or an auto-playing IndexViewPager, separated by dividers. Taps
 * on grid cells and gallery pages both end in performClick, which routes an action string to car
 * lists, chat rooms, web pages or the intranet flow. Parsing must run before layout, because
 * layout reads only the parsed maps.
 */
package com.jalsaria.cartier.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.IntranetConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.model.ApplyStatus;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.car.CarListActivity;
import com.jalsaria.cartier.ui.activity.intranet.ApplyStatusActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.InnerNetListActivity;
import com.jalsaria.cartier.ui.activity.purchase.PurchaseListActivity;
import com.jalsaria.cartier.ui.adapter.MyFragmentStateAdapter;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.DividerView;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.ui.widget.IndexViewPager;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.ViewUtils;
import com.example.horaceking.datamodel.ImageUrlModel;
import com.example.horaceking.utils.JacksonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {

    /**
     * Section type codes stored in posAndTypeMap; they choose the grid layout, column count and
     * background, or a gallery pager for VIEW_TYPE_GALLARY.
     */
    public static final int VIEW_TYPE_BIG_GRID = 0;

    public static final int VIEW_TYPE_SMALL_GRID = 1;

    public static final int VIEW_TYPE_LONG_GRID = 2;

    public static final int VIEW_TYPE_CHAT_GRID = 3;
    public static final int VIEW_TYPE_GALLARY = 4;
    /**
     * Vertical container that initViews empties and refills with one view per section.
     */
    private LinearLayout homepageContainter = null;
    /**
     * Replaces the %cityName% placeholder in titles; initCityName reloads it from Store on every
     * resume.
     */
    private String cityName = "上海";
    /**
     * Section position to type code, keyed by the count of visible, recognised sections rather
     * than by index in the server array.
     */
    private HashMap<Integer, Integer> posAndTypeMap = new HashMap<Integer, Integer>();
    /**
     * The view and adapter maps below are keyed by the same positions and are rebuilt by
     * initViews, not by the parser.
     */
    private HashMap<Integer, FlowGridView> grideViews = new HashMap<Integer, FlowGridView>();
    private HashMap<Integer, GridAdapter> gridAdapters = new HashMap<Integer, GridAdapter>();
    private HashMap<Integer, IndexViewPager> gallarys = new HashMap<Integer, IndexViewPager>();
    private HashMap<Integer, MyFragmentStateAdapter> gallaryAdapters = new HashMap<Integer, MyFragmentStateAdapter>();
    /**
     * Parsed child items per section position; its size is the number of sections initViews lays
     * out.
     */
    private HashMap<Integer, ArrayList<HomeConfigItem>> homeConfigs = new HashMap<Integer, ArrayList<HomeConfigItem>>();

    /**
     * Positions of big-grid sections, whose adapters are re-notified when the city changes so that
     * %cityName% titles refresh.
     */
    private ArrayList<Integer> locationAdapterPositions = new ArrayList<Integer>();
    /**
     * Image lists only for gallery positions, built in the same order as the matching homeConfigs
     * items so that a page index is also an item index.
     */
    private HashMap<Integer, ArrayList<ImageUrlModel>> gallaryImages = new HashMap<Integer, ArrayList<ImageUrlModel>>();
    private String cityId = "m21";
    /**
     * The cached config string as read in onCreateView; updateConfig compares server responses
     * with this value, which is not updated after a new copy is saved.
     */
    private String configLocal;

    /**
     * One child entry of a section; every string comes from optString, so a missing key yields an
     * empty string rather than null.
     */
    private class HomeConfigItem {
        String target;
        String title;
        String image;
        String action;
        ArrayList<Map<String, String>> params;
        String subTitle;
    }

    /**
     * Maps icon names from the config to bundled drawables for images that are not URLs;
     * getImageId falls back to home_develop for any name not listed.
     */
    private static HashMap<String, Integer> iconResMap = new HashMap<String, Integer>() {
        {
            put("personnal_list_car", R.drawable.pernonal_car);
            put("local_list_car", R.drawable.hu_car);
            put("national_list_car", R.drawable.national_car);
            put("home_chat", R.drawable.home_chat);
            put("home_guohu", R.drawable.guohu);
            put("home_gujia", R.drawable.price_qushi);
            put("home_weizhang", R.drawable.weizhang_suocuo);
            put("home_refresh", R.drawable.key_refresh);
            put("home_xianqian", R.drawable.xianqian);
            put("inner_net", R.drawable.inner_net_icon);
            put("home_vip", R.drawable.home_vip);
            put("home_purchase", R.drawable.home_purchase);
            put("home_apply", R.drawable.home_apply);
        }
    };

    /**
     * Customer id used as the key for the stored apply status.
     */
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        View wholeView = inflater.inflate(R.layout.home_page, null);
        homepageContainter = (LinearLayout) wholeView.findViewById(R.id.home_page_container);

        userId = CartierApplication.loadCurrentCustomer().getId();
        // When a cached config exists the page is drawn from it at once, so it shows before the
        // network answers; a parse failure leaves the container empty until updateConfig succeeds.
        configLocal = Store.getSharedPreferenceString("home_config_v2");
        Log.v("tinglog", "isEmpty" + configLocal);
        if (!TextUtils.isEmpty(configLocal)) {
            JSONObject object;
            try {
                object = new JSONObject(configLocal);
                initHomeConfigFromJson(object);
                initViews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs after the cached draw, so a newer server config can replace that layout.
        updateConfig();

        return wholeView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // City name and id are reloaded on every resume so titles and web labels follow a location
        // changed elsewhere.
        initCityName();
        // Any stored status other than 1 asks the server again; once the status is 1 the request
        // is skipped.
        if (Store.getApplyStatus(userId) != 1) {
            getApplyStatus();
        }
        // Refreshes only big-grid sections, the ones whose titles may carry the city placeholder.
        for (int pos : locationAdapterPositions) {
            gridAdapters.get(pos).notifyDataSetChanged();
        }
    }

    /**
     * Queries the intranet application status and records success locally when the server reports
     * "passed"; failures are ignored and other statuses change nothing.
     */
    private void getApplyStatus() {
        IntranetConnectionManager.getApplyStatus(new CartierConnectionManager.HttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                try {
                    // A missing result, a mapping error or a null status all throw and land in the
                    // catch below, leaving the stored status unchanged.
                    JSONObject temp = obj.optJSONObject("result");
                    ApplyStatus status = JacksonUtil.json2Obj(temp.toString(), ApplyStatus.class);
                    if (status.status.equals("passed")) {
                        Store.ApplySuccess(userId);
                    }
                    Log.v("tinglog", "apply status" + status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject json) {
            }

        });
    }

    /**
     * Fetches the home config from the server, stores it and redraws the page when needed.
     */
    public void updateConfig() {
        ProfileConnectionManager.getHomeConfig(new CartierConnectionManager.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                // A response that arrives after the fragment has lost its activity, or while it
                // finishes, is dropped.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Log.v("tinglog", "success isEmpty:" + configLocal);
                    JSONObject result = obj.optJSONObject("result");
                    // A response without result.data keeps the previous cache and layout
                    // untouched.
                    if (result == null || result.optJSONArray("data") == null) {
                        return;
                    }
                    // The whole response is saved before parsing, so the next launch draws from
                    // this copy.
                    Store.saveSharedPreferenceString("home_config_v2", obj.toString());
                    // Parsing replaces the data maps; views are then rebuilt when the cached
                    // string differed from this response, or built for the first time when no grid
                    // adapter exists yet.
                    initHomeConfigFromJson(obj);
                    //have change home page
                    if (!TextUtils.isEmpty(configLocal) && !configLocal.equals(obj.toString())) {
                        // sections may have changed in number and type, so the page is laid out
                        // again
                        initViews();
                    } else {
                        // init view if not init yet
                        if (gridAdapters.size() <= 0)
                            initViews();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject json) {

            }
        });
    }

    /**
     * Walks result.data and keeps only sections that are not hidden and have a known type. count
     * advances only for kept sections, so positions stay 0..n-1 with no gaps, which initViews
     * depends on. Example: types [gridview_big, hidden gridview_small, unknown, gallery_big] give
     * position 0 as big grid and position 1 as gallery, with locationAdapterPositions [0].
     */
    private void initHomeConfigFromJson(JSONObject obj) {
        // Earlier data is cleared so that positions from a previous config cannot survive into a
        // shorter new one.
        posAndTypeMap.clear();
        homeConfigs.clear();
        gallaryImages.clear();
        locationAdapterPositions.clear();
        JSONArray dataArray = obj.optJSONObject("result").optJSONArray("data");
        int count = 0;
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject tmpObject = dataArray.optJSONObject(i);
            JSONArray itemArray = tmpObject.optJSONArray("children");
            String viewTypeString = tmpObject.optString("type");
            // optBoolean returns false when "hide" is absent, so sections are shown by default.
            boolean isHide = tmpObject.optBoolean("hide");
            if (!isHide) {
                if ("gridview_big".equals(viewTypeString)) {
                    posAndTypeMap.put(count, VIEW_TYPE_BIG_GRID);
                    locationAdapterPositions.add(count);
                } else if ("gridview_small".equals(viewTypeString)) {
                    posAndTypeMap.put(count, VIEW_TYPE_SMALL_GRID);
                } else if ("girdview_long".equals(viewTypeString)) {
                    posAndTypeMap.put(count, VIEW_TYPE_LONG_GRID);
                } else if ("list_chat".equals(viewTypeString)) {
                    posAndTypeMap.put(count, VIEW_TYPE_CHAT_GRID);
                } else if ("gallery_big".equals(viewTypeString)) {
                    posAndTypeMap.put(count, VIEW_TYPE_GALLARY);
                } else {
                    // Unknown types are skipped before count increments, so they take no position.
                    continue;
                }

                ArrayList<HomeConfigItem> homeConfig = new ArrayList<HomePageFragment.HomeConfigItem>();
                for (int j = 0; j < itemArray.length(); j++) {
                    HomeConfigItem item = new HomeConfigItem();
                    JSONObject configChild = itemArray.optJSONObject(j);
                    item.title = configChild.optString("title");
                    item.image = configChild.optString("image");
                    item.action = configChild.optString("action");
                    item.target = configChild.optString("target");
                    item.subTitle = configChild.optString("sub_title");
                    homeConfig.add(item);
                }
                homeConfigs.put(count, homeConfig);
                // Gallery sections keep both the item list, used for click actions, and an image
                // list, used by the pager.
                if (posAndTypeMap.get(count) == VIEW_TYPE_GALLARY) {
                    ArrayList<ImageUrlModel> images = new ArrayList<ImageUrlModel>();
                    for (int j = 0; j < itemArray.length(); j++) {
                        ImageUrlModel image = new ImageUrlModel();
                        image.big = itemArray.optJSONObject(j).optString("image");
                        images.add(image);
                    }
                    gallaryImages.put(count, images);
                }
                count++;
            }
        }
    }

    /**
     * Routes a tapped item by its action string; the branches are tested in order and several use
     * contains, so an earlier match wins over a later one.
     */
    private void performClick(String action, String labelString) {
        if (action.equals("personnal_list")) {
            Intent intent = new Intent(getActivity(), CarListActivity.class);
            // The three car list actions differ only in the car_type extra ("1", "3" or "2") and
            // in whether the title has the city substituted; the extra key is read under this
            // exact spelling.
            intent.putExtra("car_type", "1");
            intent.putExtra("actiivty_title", labelString);
            startActivity(intent);
        } else if (action.equals("car_list")) {
            Intent intent = new Intent(getActivity(), CarListActivity.class);
            intent.putExtra("car_type", "3");
            intent.putExtra("actiivty_title", labelString);
            startActivity(intent);
        } else if (action.equals("city_car_list")) {
            // Only this car list branch substitutes the current city into its title.
            String s = labelString.replace("%cityName%", cityName);
            Intent intent = new Intent(getActivity(), CarListActivity.class);
            intent.putExtra("car_type", "2");
            intent.putExtra("actiivty_title", s);
            startActivity(intent);
        } else if ("todoTypeFav".equals(action)) {
            Intent intent = new Intent(getActivity(), ApplyStatusActivity.class);
            startActivity(intent);
        } else if (action.contains("chat")) {
            // Chat rooms open only once RongIM has an instance; otherwise a toast asks to retry.
            String localCityId = Store.getSharedPreferenceString("location_place_id");
            String localCityName = Store.getSharedPreferenceString("location_place_name");
            if (RongIM.getInstance() != null) {
                // A chat action that names neither chat_local nor chat_nation opens nothing.
                if (action.contains("chat_local")) {
                    RongIM.getInstance().startConversation(getActivity(),
                            Conversation.ConversationType.CHATROOM, localCityId,
                            localCityName + "聊天室");
                } else if (action.contains("chat_nation")) {
                    RongIM.getInstance().startConversation(getActivity(),
                            Conversation.ConversationType.CHATROOM, "m0", "全国聊天室");
                }
            } else {
                WinToast.toast(getActivity(), "正在初始化中，请稍后再试");
            }
        } else if (action.contains("http")) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            String s = labelString.replace("%cityId%", cityId);
            intent.putExtra("web_url", action);
            intent.putExtra("title", s);
            startActivity(intent);
        } else if ("wantedList".equals(action)) {
            Intent intent = new Intent(getActivity(), PurchaseListActivity.class);
            startActivity(intent);
        } else if ("apply".equals(action)) {
            // Users whose status is not 1 are sent toward the application flow unless the client
            // is in debug mode; users with status 1, and debug builds, go straight to the intranet
            // list.
            if (Store.getApplyStatus(userId) != 1 && !CartierClient.isDebugMode()) {
                WinToast.toast(getActivity(), "您尚未申请过车商内网，正在跳转申请界面");
                // When trackApplyStatus is false a confirm dialog with the support phone number
                // appears first, and only its positive button opens the application screen;
                // otherwise that screen opens directly.
                if (!Store.trackApplyStatus()) {
                    Dialog dialog = DialogUtil.getConfirmDialog(getActivity(), null,
                            "申请遇到问题可以联系客服，联系方式:" + getString(R.string.kefu_tel),
                            "不,谢谢", "我知道了");
                    DialogUtil.setNegativeButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }

                    });
                    DialogUtil.setPositiveButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ApplyStatusActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }

                    });
                    dialog.show();
                } else {
                    Intent intent = new Intent(getActivity(), ApplyStatusActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), InnerNetListActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the grid for one section and registers its adapter and view under the position; a
     * position with no type entry falls back to the big grid.
     */
    private FlowGridView initGridView(int pos, ArrayList<HomeConfigItem> config) {
        int type = VIEW_TYPE_BIG_GRID;
        if (posAndTypeMap.containsKey(pos)) {
            type = posAndTypeMap.get(pos);
        }
        GridAdapter adapter = new GridAdapter(getActivity(), config, type);
        gridAdapters.put(pos, adapter);
        FlowGridView gridView = generateGridView(type);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new MyOnItemClickListener(adapter));
        grideViews.put(pos, gridView);
        return gridView;
    }

    /**
     * Builds the auto-playing image pager for a gallery section. A page click at index clickpos
     * reads the action and title of the item at that same index in homeConfigs, which relies on
     * the parser building both lists in the same order.
     */
    private IndexViewPager initGallaryView(final int pos, ArrayList<ImageUrlModel> config) {
        MyFragmentStateAdapter adapter = new MyFragmentStateAdapter(
                (BaseActivity) getActivity(), config);
        adapter.setOnItemClickListener(new CarDetailImageFragment.OnPagerItemClickListener() {

            @Override
            public void onItemClick(int clickpos) {
                String action = homeConfigs.get(pos).get(clickpos).action;
                String label = homeConfigs.get(pos).get(clickpos).title;
                performClick(action, label);
            }

        });
        gallaryAdapters.put(pos, adapter);
        IndexViewPager gallary = new IndexViewPager(getActivity());
        // Full width with content height; the car_image_none background shows until pages are
        // drawn.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gallary.setBackgroundResource(R.drawable.car_image_none);
        gallary.setLayoutParams(lp);
        gallary.setAutoPlay(true);
        gallary.setIndexColor(0xFFACACAC);
        gallary.setIndexSelectedColor(0xFF177EF4);
        gallary.setIndexStyle(1);
        adapter.setLoadingImageRes(R.drawable.homepage_ad_loading);
        gallary.setAdapter(adapter);
        gallarys.put(pos, gallary);
        return gallary;
    }

    private int dividerHeight = -1;
    private LinearLayout.LayoutParams dividerLp;

    /**
     * Creates a new 1-stroke horizontal divider on each call. The height is converted from 12
     * through ViewUtils on first use, with -1 as the not-yet-computed marker, and the resulting
     * LayoutParams, whose width of -1 means MATCH_PARENT, are shared by every divider.
     */
    private DividerView obtainDividerView() {
        if (dividerHeight == -1) {
            dividerHeight = ViewUtils.getPixels(12, getActivity());
            dividerLp = new LinearLayout.LayoutParams(-1, dividerHeight);
        }
        DividerView divider = new DividerView(getActivity());
        divider.setStrokeSize(1);
        divider.setOritentation(0);
        divider.setLayoutParams(dividerLp);
        return divider;
    }

    /**
     * Lays out the parsed sections in position order. Old views and adapters are dropped first, so
     * calling it again after a new parse yields a single up-to-date page.
     */
    private void initViews() {
        homepageContainter.removeAllViews();
        gridAdapters.clear();
        grideViews.clear();
        gallaryAdapters.clear();
        gallarys.clear();
        int totalCount = homeConfigs.size();
        for (int i = 0; i < totalCount; i++) {
            // Grids are each followed by a divider; galleries get none.
            if (posAndTypeMap.get(i) != VIEW_TYPE_GALLARY) {
                homepageContainter.addView(initGridView(i, homeConfigs.get(i)));
                homepageContainter.addView(obtainDividerView());
            } else {
                homepageContainter.addView(initGallaryView(i, gallaryImages.get(i)));
            }
        }
    }

    /**
     * Sets the city shown in big-grid titles and refreshes those grids; the next onResume
     * overwrites the name from Store through initCityName.
     */
    public void setCityTab(String name) {
        this.cityName = name;
        for (int pos : locationAdapterPositions) {
            gridAdapters.get(pos).notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    private void initCityName() {
        cityName = Store.getLocationPlaceName();
        cityId = Store.getLocation().getId();
    }

    /**
     * Resolves a non-URL image name to a bundled drawable, using home_develop for names not in
     * iconResMap.
     */
    private int getImageId(String name) {
        int resId;
        if (iconResMap.containsKey(name)) {
            resId = iconResMap.get(name);
        } else {
            resId = R.drawable.home_develop;
        }
        return resId;
    }

    /**
     * Reads an asset file as text, joining its lines with no separators; on IOException it returns
     * whatever was read before the error, which may be empty.
     */
    private String getJsonFromAssets(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity()
                    .getAssets().open(fileName)));
            String line;
            while ((line = reader.readLine()) != null)
                stringBuilder.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Adapter for one grid section; each cell shows an item's image, its title with the city
     * substituted, and a subtitle when the layout has a place for it.
     */
    private class GridAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Default layout; it stays in use for the gallery type, which initViews never passes here.
         */
        private int layoutId = R.layout.home_grid;
        private ArrayList<HomeConfigItem> mHomeConfig;
        private LayoutInflater inflater;
        /**
         * Kept so getView can style titles only for big grids.
         */
        private int mtype;

        public GridAdapter(Context context, ArrayList<HomeConfigItem> contents, int viewtype) {
            mContext = context;
            mHomeConfig = contents;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if ((VIEW_TYPE_BIG_GRID == viewtype) || (VIEW_TYPE_SMALL_GRID == viewtype)) {
                layoutId = R.layout.home_grid;
            } else if (VIEW_TYPE_LONG_GRID == viewtype) {
                layoutId = R.layout.home_long_grid;
            } else if (VIEW_TYPE_CHAT_GRID == viewtype) {
                layoutId = R.layout.home_chatroom_grid;
            }
            mtype = viewtype;
        }

        public void setData(ArrayList<HomeConfigItem> contents) {
            this.mHomeConfig = contents;
        }

        @Override
        public int getCount() {
            return mHomeConfig == null ? 0 : mHomeConfig.size();
        }

        @Override
        public HomeConfigItem getItem(int position) {
            return mHomeConfig.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the grid supplies one and refills every field that has data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
            }

            HomeConfigItem temp = mHomeConfig.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_image);
            // A white background is set before any image so cells do not show through while
            // loading.
            imageView.setBackgroundColor(0xFFFFFFFF);
            TextView nameText = (TextView) convertView.findViewById(R.id.grid_name);
            TextView desc = (TextView) convertView.findViewById(R.id.grid_desc);
            // An empty image string leaves the ImageView as it is; strings containing "http" are
            // loaded from the network, and any other string is looked up as an icon name.
            if (!TextUtils.isEmpty(temp.image)) {
                if (temp.image.contains("http")) {
                    // Loaded through Universal Image Loader with the options below; the listener
                    // clears the view on start, shows invete_friends on failure and sets the
                    // bitmap plus a white background on success.
                    ImageLoader.getInstance().displayImage(temp.image, imageView, options,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String arg0, View view) {
                                    ((ImageView) view).setImageResource(android.R.color.transparent);
                                }

                                @Override
                                public void onLoadingFailed(
                                        String arg0, View view, FailReason arg2) {
                                    ((ImageView) view).setImageResource(R.drawable.invete_friends);
                                }

                                @Override
                                public void onLoadingComplete(
                                        String arg0, View view, Bitmap loadedBitmap) {
                                    ((ImageView) view).setImageBitmap(loadedBitmap);
                                    view.setBackgroundResource(R.color.white);
                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {
                                }
                            });
                } else {
                    imageView.setImageResource(getImageId(temp.image));
                }
            }
            String lastLabelString;
            // The %cityName% placeholder is filled here at draw time, which is why a city change
            // only needs notifyDataSetChanged.
            lastLabelString = temp.title.replace("%cityName%", cityName);
            nameText.setText(lastLabelString);
            // Big-grid titles are bold, and their color is chosen by which of two substrings the
            // title contains, with a third color as the default.
            if (mtype == VIEW_TYPE_BIG_GRID) {
                nameText.getPaint().setFakeBoldText(true);
                if (lastLabelString.contains("全国")) {
                    nameText.setTextColor(0xFF93CD19);
                } else if (lastLabelString.contains("个人")) {
                    nameText.setTextColor(0xFFFFC13C);
                } else {
                    nameText.setTextColor(0xFF4A7DE1);
                }
            }
            // Only some of the three layouts contain grid_desc, so the subtitle is set only when
            // the view was found.
            if (desc != null) {
                desc.setText(temp.subTitle);
            }
            return convertView;
        }
    }

    /**
     * Grid click listener that reads the tapped item from its own adapter, so each section
     * resolves positions against its own list.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        private android.widget.BaseAdapter adapter;

        public MyOnItemClickListener(android.widget.BaseAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HomeConfigItem configItem = (HomeConfigItem) adapter.getItem(position);
            String action = configItem.action;
            String labelString = configItem.title;
            performClick(action, labelString);
        }

    }

	/**
	 * Shared by all grid adapters: network images are cached in memory and on disk, decoded with
	 * IN_SAMPLE_INT scaling in ARGB_8888, and sell_car_tab is shown while loading or after a
	 * failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
            .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.sell_car_tab).showImageOnFail(R.drawable.sell_car_tab)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * Creates a full-width, content-height grid and sets columns, spacing and background by type:
     * 3 columns for big, 4 for small, 2 for long and 1 for chat; any other type keeps the
     * FlowGridView defaults.
     */
    private FlowGridView generateGridView(int type) {
        FlowGridView gridView = new FlowGridView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(lp);
        switch (type) {
            case VIEW_TYPE_BIG_GRID:
                gridView.setNumColumns(3);
                gridView.setIsGridView(true);
                gridView.setColSpace(1);
                gridView.setRowSpace(1);
                gridView.setBackgroundColor(0xFFE5E5E5);
                break;
            case VIEW_TYPE_SMALL_GRID:
                gridView.setNumColumns(4);
                gridView.setIsGridView(true);
                gridView.setBackgroundColor(0xFFFFFFFF);
                gridView.setColSpace(0);
                gridView.setRowSpace(-5);
                break;
            case VIEW_TYPE_LONG_GRID:
                gridView.setNumColumns(2);
                gridView.setIsGridView(true);
                gridView.setColSpace(1);
                gridView.setRowSpace(1);
                gridView.setBackgroundColor(0xFFE5E5E5);
                break;
            case VIEW_TYPE_CHAT_GRID:
                gridView.setNumColumns(1);
                gridView.setIsGridView(true);
                gridView.setColSpace(0);
                gridView.setRowSpace(1);
                gridView.setBackgroundColor(0xFFE5E5E5);
                break;

        }

        return gridView;
    }
}
