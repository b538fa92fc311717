/*
 * Shows one used-car listing. The car arrives from the launching intent either as a serialized
 * model or as an id. onCreate records a view event and binds the views. On every onResume,
 * initData fills those views from the model, first fetching the model by id when only the id was
 * given. initData then starts two side loads: a network request for the seller's count of cars on
 * sale, and a worker thread that looks up model attributes in a local database and hands them to
 * the main thread through mHander. A single click listener serves owner actions (delete, edit,
 * refresh, paid promotion) and visitor actions (favorite, share, call, private message).
 */
package com.jalsaria.cartier.ui.activity.car;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CarInfoConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.FavoriteCarConnectionManager;
import com.jalsaria.cartier.connection.PostCarConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.db.CarInforDatabase;
import com.jalsaria.cartier.model.CarAttriesModel;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.CommonActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.profile.OtherStoreActivity;
import com.jalsaria.cartier.ui.adapter.MyFragmentStateAdapter;
import com.jalsaria.cartier.ui.fragment.CarDetailImageFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.CarDetailCommenWidget;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.ui.widget.IndexViewPager;
import com.jalsaria.cartier.ui.widget.NotifyingScrollView;
import com.jalsaria.cartier.ui.widget.ShareDialog;
import com.jalsaria.cartier.ui.widget.TagGridViewAdapter;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.jalsaria.cartier.utils.MapToParameter;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.WeiChatUtil;
import com.jalsaria.cartier.wxapi.WXEntryActivity;
import com.example.horaceking.datamodel.ImageUrlModel;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's HandlerLeak warning is suppressed because mHander is an anonymous Handler subclass that
 * holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class CarDetailActivity extends BaseActivity {


    /**
     * Extra key for a serialized SecondCarModel. When it is present, the page can be filled
     * without a network request.
     */
    public static final String CAR_DETAIL_INFOR = "car_detail_infor";
    /**
     * Extra key for a car id. It is read after CAR_DETAIL_INFOR, so when both are supplied this id
     * replaces the one taken from the model, while car keeps the passed model.
     */
    public static final String CAR_ID = "car_id";
    private ImageView mBackView;
    private ImageView mShareView;
    private ImageView mCollectedImageView;
    private ImageView mDeleteImageView;
    private ImageView mFixImageView;
    private ImageView mCarVIP;
    private ImageView mCarStoreImage;
    private ImageView mRefreshImageView;
    private ImageView mPayForSpreadImageView;
    private TextView mPrice;
    private TextView mOwnerState;
    private TextView mTitle;
    private TextView mTimeTextView;
    private TextView userStoreName;
    private TextView insaleCarNum;
    private TextView mUserNameTextView;
    private TextView mTelNumberTextView;
    private TextView mCallPhoneTextvView;
    private TextView mPrivateMsgTextvView;
    private TextView mScanCountTextView;
    private TextView mRefreencePrice;
    private TextView mCarRenzheng;
    private TextView mCarJuCheShang;
    private TextView mCarZhiding;
    private TextView mCarHuoJi;
    /**
     * Background of the custom top bar. Its alpha starts at 0 and is raised by the scroll listener
     * as the page moves down.
     */
    private ColorDrawable mActionBarBackgroundDrawable;
    /**
     * Round button backgrounds are held as fields so the scroll listener can lower their alpha
     * while the bar background is raised.
     */
    private Drawable mTopButtonBgBack;
    private Drawable mTopButtonBgCollect;
    private Drawable mTopButtonBgShare;
    /**
     * Whether the car is in the user's favorites. It decides between the add and remove requests
     * on a tap, and it changes only inside request callbacks.
     */
    private boolean isCollected = false;
    private LinearLayout mMyCardetailLayout;
    private RelativeLayout mLayout;
    /**
     * True when the listing belongs to the signed-in user. initData uses it to choose the owner
     * toolbar or the visitor contact bar.
     */
    private Boolean isMyCar = false;
    private RelativeLayout mTopLayout;
    private RelativeLayout mCarSotrBaseInforLayout;
    private NotifyingScrollView mCarScrollView;
    private IndexViewPager mGallery;
    /**
     * Source label attached to every tracking event from this page. It falls back to "Person" when
     * the intent carries none.
     */
    private String fromRegion = "Person";
    private CarDetailCommenWidget detailWidget;
    private IWXAPI api;
    private Animation rotateAnimation;
    private Animation rotateAnimationTwo;
    private String carId;
    /**
     * Stays null until it comes from the intent or from the fetch in onResume. initData and every
     * click branch dereference it, so they run only after it is set.
     */
    private SecondCarModel car;
    private MyFragmentStateAdapter mAdapter;
    /**
     * Small image URLs handed to BigImageActivity. They are rebuilt on each initData call.
     */
    ArrayList<String> imageList = new ArrayList<String>();
    private FlowGridView carStandoutTags;
    private TextView carNoStandoutText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_detail_layout);
        ActionbarUtil.init(this, 3);
        ActionbarUtil.setTitle(this, "车辆详情");
        // The support action bar is hidden after ActionbarUtil has set it up, because the layout
        // supplies its own top bar (mTopLayout) with back, share and favorite buttons.
        getSupportActionBar().hide();
        // Creates the WeChat API object and registers the app with it; the share dialog later
        // passes api to WeiChatUtil.shareWeixin.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
        api.registerApp("WECHAT_APP_ID");

        fromRegion = getIntent().getStringExtra("fromRegion");
        if (fromRegion == null) {
            fromRegion = "Person";
        }

        // A passed model fills car right away, so onResume can skip the network request.
        if (getIntent().getSerializableExtra(CAR_DETAIL_INFOR) != null) {
            car = (SecondCarModel) getIntent().getSerializableExtra(CAR_DETAIL_INFOR);
            carId = car.id;
        }

        // A String extra also passes the getSerializableExtra check, since String is Serializable;
        // the id is then read back as a String.
        if (getIntent().getSerializableExtra(CAR_ID) != null) {
            carId = getIntent().getStringExtra(CAR_ID);
        }

        // The "Vad" view event is recorded once per onCreate, not on each resume, with the id
        // known at this point.
        EventInfo eventInfo = new EventInfo();
        eventInfo.initInfo("Vad", carId, NetworkUtil.getNetworkType(CarDetailActivity.this));
        eventInfo.from = fromRegion;
        TrackInfo.getInstance().addEvent(eventInfo);
        // Only binds views and listeners here. Filling them waits for onResume, because car may
        // still have to be fetched.
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mGallery = (IndexViewPager) findViewById(R.id.gallay_image);
        mTitle = (TextView) findViewById(R.id.car_detail_title);
        mTimeTextView = (TextView) findViewById(R.id.car_detail_title_time);
        mScanCountTextView = (TextView) findViewById(R.id.car_scan_count);
        mPrice = (TextView) findViewById(R.id.car_detail_title_price);
        TextView mPriceSymbol = (TextView) findViewById(R.id.price_symbol);
        mPriceSymbol.getPaint().setFakeBoldText(true);
        mRefreencePrice = (TextView) findViewById(R.id.reference_price);
        detailWidget = (CarDetailCommenWidget) findViewById(R.id.car_detail_commen_infor_layout);
        mOwnerState = (TextView) findViewById(R.id.car_owner_state);
        mCarStoreImage = (ImageView) findViewById(R.id.car_image);
        userStoreName = (TextView) findViewById(R.id.car_store_name);
        //当卖车辆数目
        insaleCarNum = (TextView) findViewById(R.id.in_sale_count);
        mUserNameTextView = (TextView) findViewById(R.id.vad_user_name);
        mTelNumberTextView = (TextView) findViewById(R.id.vad_tel_number);
        mCallPhoneTextvView = (TextView) findViewById(R.id.tele);
        mPrivateMsgTextvView = (TextView) findViewById(R.id.privatemsg);
        mMyCardetailLayout = (LinearLayout) findViewById(R.id.mine_Layout);
        mDeleteImageView = (ImageView) findViewById(R.id.mine_delete);
        mFixImageView = (ImageView) findViewById(R.id.fix);
        mTopLayout = (RelativeLayout) findViewById(R.id.mTopLayout);
        // Alpha 0 keeps the bar fully transparent while the page is at the top, so the gallery
        // shows through.
        mActionBarBackgroundDrawable = new ColorDrawable(-15959603);
        mActionBarBackgroundDrawable.setAlpha(0);
        mTopButtonBgBack = this.getResources().getDrawable(R.drawable.round_view);
        mTopButtonBgShare = this.getResources().getDrawable(R.drawable.round_view);
        mTopButtonBgCollect = this.getResources().getDrawable(R.drawable.round_view);
        mTopLayout.setBackgroundDrawable(mActionBarBackgroundDrawable);
        mCarScrollView = (NotifyingScrollView) findViewById(R.id.car_scroll_view);
        // Fades the bar in and the round buttons out over the first half of the scroll view's
        // height. For example, with height 800 and t 400, the bar alpha is 400*255*0.8/800 = 102
        // and each button alpha is 255 - 102000/800 = 255 - 127 = 128. Past the midpoint t is
        // clamped, so the bar stops at 204 and the buttons stop at 0.
        mCarScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (t > 0) {
                    int height = mCarScrollView.getHeight() / 2;
                    // Before layout the view height is 0. The fallback of 1200 avoids a division
                    // by zero in the alpha formulas.
                    if (height == 0) {
                        height = 1200;
                    }
                    if (t > height) {
                        t = height;
                    }
                    mActionBarBackgroundDrawable.setAlpha((int) (t * 255 * 0.8 / height));
                    mTopButtonBgBack.setAlpha(255 - t * 255 / height);
                    mTopButtonBgShare.setAlpha(255 - t * 255 / height);
                    mTopButtonBgCollect.setAlpha(255 - t * 255 / height);
                }
            }
        });

        mShareView = (ImageView) findViewById(R.id.share_image);
        mShareView.setBackgroundDrawable(mTopButtonBgBack);
        mBackView = (ImageView) findViewById(R.id.back_image);
        mBackView.setBackgroundDrawable(mTopButtonBgShare);
        mCollectedImageView = (ImageView) findViewById(R.id.collected_image);
        mCollectedImageView.setBackgroundDrawable(mTopButtonBgCollect);
        mScanCountTextView = (TextView) findViewById(R.id.car_scan_count);

        mLayout = (RelativeLayout) findViewById(R.id.mConnectionLayout);
        mCarSotrBaseInforLayout = (RelativeLayout) findViewById(R.id.car_base_infor);
        // Every clickable view shares mClick, which tells them apart by object identity or by view
        // id.
        mCarSotrBaseInforLayout.setOnClickListener(mClick);
        mFixImageView.setOnClickListener(mClick);
        mShareView.setOnClickListener(mClick);
        mCollectedImageView.setOnClickListener(mClick);
        mBackView.setOnClickListener(mClick);
        mDeleteImageView.setOnClickListener(mClick);
        mCallPhoneTextvView.setOnClickListener(mClick);
        mPrivateMsgTextvView.setOnClickListener(mClick);
        (findViewById(R.id.mine_share)).setOnClickListener(mClick);
        mRefreshImageView = (ImageView) findViewById(R.id.refresh);
        mPayForSpreadImageView = (ImageView) findViewById(R.id.pay_for_promotion);
        mRefreshImageView.setOnClickListener(mClick);
        mPayForSpreadImageView.setOnClickListener(mClick);
        // Both bars start hidden until initData knows whether the viewer owns the car, and only
        // one of them is then shown.
        mMyCardetailLayout.setVisibility(View.GONE);
        mLayout.setVisibility(View.GONE);

        carStandoutTags = (FlowGridView) findViewById(R.id.car_standout);
        carNoStandoutText = (TextView) findViewById(R.id.car_none_standout_text);
        carStandoutTags.setColSpace(5);
        carStandoutTags.setRowSpace(5);
        mCarRenzheng = (TextView) findViewById(R.id.car_renzheng);
        mCarJuCheShang = (TextView) findViewById(R.id.car_jucheshang);
        mCarZhiding = (TextView) findViewById(R.id.car_zhiding);
        mCarHuoJi = (TextView) findViewById(R.id.car_huoji);
        mCarVIP = (ImageView) findViewById(R.id.car_vip);

    }

    /**
     * 标签栏显示
     */
    private void showTags() {
        // superUrgent and dingEnd hold epoch seconds as strings. Multiplying by 1000 makes them
        // comparable with currentTimeMillis, so each tag shows only while its end time is still
        // ahead. A null value hides the tag.
        boolean isShowHuoji = true;
        if (car.superUrgent != null) {
            if (Long.valueOf(car.superUrgent) * 1000 > System.currentTimeMillis()) {
                isShowHuoji = true;
            } else {
                isShowHuoji = false;
            }
            if (isShowHuoji) {
                mCarHuoJi.setVisibility(View.VISIBLE);
            } else {
                mCarHuoJi.setVisibility(View.GONE);
            }
        } else
            mCarHuoJi.setVisibility(View.GONE);

        boolean isShowZhiDing = true;
        if (car.dingEnd != null) {
            if (Long.valueOf(car.dingEnd) * 1000 > System.currentTimeMillis()) {
                isShowZhiDing = true;

            } else {
                isShowZhiDing = false;
            }
            if (isShowZhiDing) {
                mCarZhiding.setVisibility(View.VISIBLE);
            } else {
                mCarZhiding.setVisibility(View.GONE);
            }
        } else
            mCarZhiding.setVisibility(View.GONE);

        // The badge is shown only for listings whose postMethod equals "api_cartier". The check
        // against null comes first, so a missing postMethod just hides the badge.
        if (car.postMethod != null && car.postMethod.equals("api_cartier")) {
            mCarJuCheShang.setVisibility(View.VISIBLE);
        } else
            mCarJuCheShang.setVisibility(View.GONE);

        //店铺是经过营业执照绑定的为true
        if (car.user.bindBusinessLicence == true) {
            mCarRenzheng.setVisibility(View.VISIBLE);
        } else
            mCarRenzheng.setVisibility(View.GONE);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Both flags are read from application-level state, so each resume reflects favorites or
        // login changes made on other screens.
        isCollected = CartierApplication.isCollected(car.id);
        isMyCar = CartierApplication.isMe(car.getUser().getId());
        // The owner sees the edit/delete/refresh toolbar and no favorite or share button. Any
        // other viewer sees the call and message bar instead.
        if (isMyCar) {
            mCollectedImageView.setVisibility(View.GONE);
            mShareView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mShareView
                    .getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mShareView.setLayoutParams(lp);
            mMyCardetailLayout.setVisibility(View.VISIBLE);
        } else {
            mLayout.setVisibility(View.VISIBLE);
        }
        if (isCollected) {
            mCollectedImageView.setImageResource(R.drawable.vad_favor_pressed);
        }
        // initData runs on every onResume, so the list is cleared first; otherwise each return to
        // this page would append the URLs again.
        if (imageList != null) {
            imageList.clear();
        }
        // The adapter receives car.images as given, but imageList skips null entries. The click
        // listener is attached only when there is at least one image.
        mAdapter = new MyFragmentStateAdapter(this, car.images);
        if (car.images.size() > 0) {
            for (int i = 0; i < car.images.size(); i++) {
                ImageUrlModel image = car.images.get(i);
                if (image != null) {
                    imageList.add(image.small);
                    Log.e("image small", image.small);
                }
            }
            mAdapter.setOnItemClickListener(new CarDetailImageFragment.OnPagerItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Opens the full-size viewer at the tapped page, with all small URLs so it can
                    // swipe between them.
                    Intent intent = new Intent(CarDetailActivity.this,
                            BigImageActivity.class);
                    intent.putExtra("pictureIndex", pos);
                    intent.putStringArrayListExtra("imageList", imageList);
                    startActivity(intent);
                }
            });
        }
        mGallery.setAdapter(mAdapter);

        mUserNameTextView.setText(car.user.getName());
        // An empty or null mobile number is shown as "无电话" ("no phone").
        mTelNumberTextView.setText((TextUtils.isEmpty(car.user.mobile)) ? "无电话" : car.user.mobile);
        mTitle.setText(car.title);
        detailWidget.setCarDetailInfor(car);
        // createdTime is in seconds, and multiplying by 1000L keeps the product a long. An empty
        // areaNames shows the time alone.
        mTimeTextView.setText(DateFormatUtil.TIME_FORMAT.get().format(new Date(car.createdTime * 1000L)) + " " + car.getCarProvince());
        mScanCountTextView.setText("浏览量：" + car.count);
        // Empty or null content falls back to the placeholder "暂无描述" ("no description yet").
        if (!TextUtils.isEmpty(car.content)) {
            mOwnerState.setText(car.content);
        } else {
            mOwnerState.setText("暂无描述");
        }
        // The price comes from the label of the "价格" (price) metaData entry. When that entry is
        // missing, the field is blanked so an older value does not remain.
        if (car.metaData.containsKey("价格")) {
            mPrice.setText(car.metaData.get("价格").label);
        } else {
            mPrice.setText("");
        }


        userStoreName.setText(car.user.name);
        // The avatar uses the first user image, with "180x180" in its square_180 URL replaced by
        // "bd". With no image, the default person drawable is set as the background.
        if (car.user.image != null && car.user.image.size() > 0) {
            ImageLoader.getInstance().displayImage(car.user.image.get(0).square_180.replace("180x180", "bd"), mCarStoreImage);

        } else {
            mCarStoreImage.setBackgroundResource(R.drawable.person);
        }
        // Two 300 ms half turns (0 to 180 and 180 to 360) that pivot on the view's centre.
        rotateAnimation = new RotateAnimation(0.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationTwo = new RotateAnimation(180.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationTwo.setDuration(300);
        rotateAnimation.setDuration(300);

        // The two loads finish asynchronously and update their own views later, while showTags
        // runs at once on the main thread.
        getInsaleCarNum();
        getCarAttris();
        showTags();
    }


    /**
     * 当前在售车辆网络请求
     */
    public void getInsaleCarNum() {
        // The count stays hidden unless the request succeeds and its "result" array parses, so a
        // failure leaves nothing shown.
        insaleCarNum.setVisibility(View.GONE);
        HashMap<String, Object> mapInSale = new HashMap<>();
        // replace removes every "u" in the id, for example "u123" becomes "123", because the
        // request wants the numeric user id.
        mapInSale.put("userId", car.getUser().getId().replace("u", ""));
        ProfileConnectionManager.getInSaleCarList(mapInSale, new CartierConnectionManager.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                if (obj != null) {
                    try {
                        JSONArray json = obj.getJSONArray("result");
                        List<SecondCarModel> list = JacksonUtil.json2Obj(json.toString(), new TypeReference<List<SecondCarModel>>() {
                        });
                        insaleCarNum.setVisibility(View.VISIBLE);
                        // The number shown is the size of the parsed list, that is, the count of
                        // cars returned in "result".
                        insaleCarNum.setText("在售车辆：" + list.size() + "辆");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {

            }
        });
    }

    /**
     * Message code for attribute results passed from the worker thread in getCarAttris.
     */
    private final int SHOW_ATTRIES = 10;
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper and handleMessage may touch views.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_ATTRIES) {
                CarAttriesModel carAttriesModel = (CarAttriesModel) msg.obj;
                // A non-empty evaluated price is shown with the "万" unit appended. Otherwise the
                // text reads "无信息" ("no information").
                if (!TextUtils.isEmpty(carAttriesModel.getEvalPrice())) {
                    mRefreencePrice.setText(carAttriesModel.getEvalPrice() + "万");
                } else {
                    mRefreencePrice.setText("无信息");
                }
                detailWidget.setmEmissionTextView(carAttriesModel.getEmmissionStandard());
                // Null equipment shows the "no highlights" text and returns early, which skips the
                // log line. An empty array also shows that text, and the tag grid is left without
                // an adapter.
                if (carAttriesModel.getEquipments() == null) {
                    carNoStandoutText.setVisibility(View.VISIBLE);
                    return;
                } else if (carAttriesModel.getEquipments().length > 0) {
                    carNoStandoutText.setVisibility(View.GONE);
                    // One tag per equipment string, with padding 5, text size 16 and the feature
                    // tag background.
                    TagGridViewAdapter adapter = new TagGridViewAdapter(CarDetailActivity.this, carAttriesModel.getEquipments());
                    adapter.setPadding(5);
                    adapter.setTagBgImg(R.drawable.car_feature_tag_bg);
                    adapter.setTextSize(16);
                    carStandoutTags.setAdapter(adapter);
                } else {
                    carNoStandoutText.setVisibility(View.VISIBLE);
                }
                Log.i("log_ren", "setAttris");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 车辆配置标签的获得
     */
    public void getCarAttris() {
        // The database lookup runs on a separate thread so the query does not block the main
        // thread. The result reaches the views only through mHander.
        new Thread() {
            @Override
            public void run() {
                CarInforDatabase dataBase = new CarInforDatabase(mContext);
                String label = "";
                Log.i("log_ren", "request Attris");
                // The label is chosen from the most specific entry present: "车型" (model), then
                // "车系列" (series), then "车品牌" (brand). If none exists the label stays empty.
                if (car.metaData.containsKey("车型"))
                    label = car.metaData.get("车型").label;
                else if (car.metaData.containsKey("车系列"))
                    label = car.metaData.get("车系列").label;
                else if (car.metaData.containsKey("车品牌"))
                    label = car.metaData.get("车品牌").label;
                CarAttriesModel carAttriesModel = dataBase.getCarAttris(label);
                // A null lookup result sends no message, so the reference price, emission field
                // and tags keep their layout defaults.
                if (carAttriesModel != null)
                    mHander.obtainMessage(SHOW_ATTRIES, carAttriesModel).sendToTarget();
            }
        }.start();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once car is set, whether from the intent or from an earlier fetch, each resume rebuilds
        // the page from that same object without contacting the server.
        if (car != null) {
            initData();
        } else {
            CarInfoConnectionManager.getCertainCar(carId, new CartierConnectionManager.HttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                    if (obj != null) {
                        {
                            Log.e("cardetail", obj.toString());

                            // The car is parsed from the "result" object of the response, and the
                            // page is filled only after parsing.
                            JSONObject temp = obj.optJSONObject("result");
                            car = JacksonUtil.json2Obj(temp.toString(), SecondCarModel.class);
                            initData();

                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {

                }
            });
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Branches compare the clicked view with stored fields, except for the owner share
            // view, which is matched by its id.
            if (v == mBackView) {
                CarDetailActivity.this.onBackPressed();
            } else if (v == mPrivateMsgTextvView) {
                // A null RongIM instance means the chat client is not ready yet. The user gets a
                // retry toast, and the "Sixin" event below is recorded in both cases.
                if (RongIM.getInstance() != null) {
                    try {
                        //设置聊天消息的内容
                        String content = car.content;
                        if (TextUtils.isEmpty(content)) {
                            content = "二手车";
                        }
                        String title = car.title;
                        if (TextUtils.isEmpty(title)) {
                            title = "二手车";
                        }
                        String imgUrl = "http://static.example/placeholder.png";

                        // The card's picture is the first listing image with "180x180" replaced by
                        // "bd". Without images the default URL is kept.
                        if (car.images.size() > 0) {
                            imgUrl = (car.images.get(0)).square_180.replace("180x180", "bd");
                        }

                        RichContentMessage myMessage = new RichContentMessage(title, content, imgUrl);
                        // The car id travels as the message extra, so the seller's side can tell
                        // which listing the card refers to.
                        myMessage.setExtra(car.id);
                        // Sends the listing card to the seller's private conversation. The push
                        // text and the seller id are passed as push data, and both send callbacks
                        // ignore the outcome.
                        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, car.getUser().getId(), myMessage, "您收到了一条新消息", car.getUser().getId(), new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer id) {
                            }

                            @Override
                            public void onError(Integer id, RongIMClient.ErrorCode code) {
                            }

                        });
                        //启动私聊
                        RongIM.getInstance().startPrivateChat(CarDetailActivity.this.mContext, car.getUser().getId(), car.getUser().getName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    WinToast.toast(CarDetailActivity.this.mContext, "正在初始化中，请稍后再试");
                }
                EventInfo eventInfo = new EventInfo();
                eventInfo.initInfo("Sixin", car.id, NetworkUtil.getNetworkType(CarDetailActivity.this));
                eventInfo.from = fromRegion;
                TrackInfo.getInstance().addEvent(eventInfo);
            } else if (v == mCallPhoneTextvView) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves the call to
                // the user, so no call permission is needed.
                Uri uri = Uri.parse("tel:" + car.user.mobile);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            } else if (v == mShareView || v.getId() == R.id.mine_share) {
                ShareDialog dialog = new ShareDialog(CarDetailActivity.this);
                dialog.setOnShareListener(new ShareDialog.OnShareListener() {

                    @Override
                    public void onShare(int type) {
                        // The car id is stored in WXEntryActivity's static shareId before sharing.
                        // Type 1 passes true and type 2 passes false to shareWeixin, and any other
                        // type does nothing.
                        WXEntryActivity.shareId = carId;
                        switch (type) {
                            case 1:
                                WeiChatUtil.shareWeixin(api, true,
                                        CarDetailActivity.this, car);
                                break;
                            case 2:
                                WeiChatUtil.shareWeixin(api, false,
                                        CarDetailActivity.this, car);
                                break;

                            default:
                                break;
                        }

                    }
                });
                dialog.show();
            } else if (v == mCollectedImageView) {

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("adId", car.id);
                // The tap adds the car when isCollected is false and removes it otherwise. The
                // flag, the icon and the shared id list change only after the server answers.
                if (!isCollected) {
                    FavoriteCarConnectionManager.postFavoriteCar(map, new CartierConnectionManager.HttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject obj) {
                            isCollected = true;
                            // Keeps the application-wide id list in step, so
                            // CartierApplication.isCollected agrees on later screens.
                            CartierApplication.mCarCollectedIdList.add(car.id);
                            mCollectedImageView
                                    .setImageResource(R.drawable.vad_favor_pressed);
                            WinToast.toast(CarDetailActivity.this, "收藏成功");
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject json) {
                            // Error 2011 is treated as already collected. The flag and the icon are
                            // set and the collected id list is reloaded.
                            if (json.optInt("error") == 2011) {
                                isCollected = true;
                                mCollectedImageView.setImageResource(R.drawable.vad_favor_pressed);
                                ProfileConnectionManager.initCollectionIdList();
                            }
                        }
                    });
                } else {
                    FavoriteCarConnectionManager.deleteFavoriteCar(map, new CartierConnectionManager.HttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject obj) {
                            isCollected = false;
                            // Removes the id from the application-wide list so that the next
                            // initData on any screen sees the car as not collected.
                            CartierApplication.mCarCollectedIdList.remove(car.id);
                            mCollectedImageView.setImageResource(R.drawable.vad_favor);
                            WinToast.toast(CarDetailActivity.this, "取消成功");
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject json) {
                            // A failed removal leaves the flag, the icon and the collected id list
                            // as they are, so the next tap tries the removal again.
                        }
                    });
                }

            } else if (v == mDeleteImageView) {

                // Deletion needs confirmation. On success a toast is shown and finish() closes
                // this page, since the listing no longer exists; on failure only a toast is shown.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        CarDetailActivity.this);
                alertDialog.setTitle("提示").setMessage("确认删除吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                HashMap<String, Object> deleteMap = new HashMap<String, Object>();
                                deleteMap.put("id", car.id);
                                PostCarConnectionManager.delete(deleteMap, new CartierConnectionManager.HttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                                        Toast.makeText(CarDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                                        Toast.makeText(CarDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.create();
                alertDialog.show();
            } else if (v == mFixImageView) {
                // Editing hands the whole model to CommonActivity under "car_edit".
                Intent in = new Intent(CarDetailActivity.this, CommonActivity.class);
                in.putExtra("car_edit", car);
                startActivity(in);

            } else if (v == mRefreshImageView) {
                // Refresh opens a web page whose host starts with the city English name saved in
                // shared preferences. The query string comes from MapToParameter with adId and the
                // fixed categoryId "ershouqiche".
                Intent intent = new Intent(CarDetailActivity.this, WebActivity.class);

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("adId", car.id);
                map.put("categoryId", "ershouqiche");
                String params = "?" + MapToParameter.mapToRequestParams(map).toString();
                String cityEng = Store.getSharedPreferenceString("location_place_english_name");
                intent.putExtra("web_url", "http://" + cityEng + ".classifieds.example/m/pay/refresh" + params);
                intent.putExtra("type", 2);
                intent.putExtra("title", "刷新");
                startActivity(intent);
            } else if (v == mPayForSpreadImageView) {
                String cityEng = Store.getSharedPreferenceString("location_place_english_name");
                Intent intent = new Intent(CarDetailActivity.this,
                        WebActivity.class);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("adId", car.id);
                map.put("categoryId", "ershouqiche");
                String params = "?" + MapToParameter.mapToRequestParams(map).toString();
                intent.putExtra("web_url", "http://" + cityEng + ".classifieds.example/m/pay/products" + params);
                intent.putExtra("type", 2);
                intent.putExtra("title", "付费推广");
                startActivity(intent);
            } else if (v == mCarSotrBaseInforLayout) {
                Intent intent = new Intent(CarDetailActivity.this, OtherStoreActivity.class);
                intent.putExtra("profile", car.user);
                startActivity(intent);
            }
        }
    };
}
