/*
 * Shows the signed-in user's inner-network home screen: avatar, name, registration time, balance
 * and bank card count. It also shows red dots for pending buyer, seller and ad items, and entries
 * that open the related screens. onCreate binds the views and click listeners once. onResume
 * refreshes everything each time the screen comes back to the front by starting the profile,
 * balance, card count and notification requests, whose callbacks fill the views. The balance entry
 * passes on the innerUser that the balance request fetched, so it does nothing until that request
 * has answered. With no stored profile the user is sent to the login screen.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.BankCardConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.InnerUserModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyBankCardActivity;
import com.jalsaria.cartier.ui.activity.intranet.InnernetMoney.MyInnernetMoneyActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.RoundImageView;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.example.horaceking.datamodel.ImageUrlModel;
import com.example.horaceking.utils.JacksonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInnerNetActivity extends BaseActivity implements View.OnClickListener {

    private final String title = "我的内网";
    private Profile mProfile;
    private InnerUserModel innerUser;
    private String userId;
    /**
     * Filled only by the notification callback, which stores only true values under
     * buyerNotification, sellerNotification or adNotification. A missing key means no dot.
     */
    final Map<String, Boolean> notificationMap = new HashMap<String, Boolean>();

    private RoundImageView mProfileAvaterImageView;
    /**
     * Replaced by the profile's image list in initProfileData.
     */
    private List<ImageUrlModel> mListImage = new ArrayList<ImageUrlModel>();
    private TextView mUserNameTextView;
    private TextView mStoreTimeTextView;
    private TextView leftMoneyAmount;
    private TextView bankCardCount;
    private LinearLayout leftMoneyLayout;
    private LinearLayout bankCardLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_innernet_layout);
        Profile currentCustomer = CartierApplication.loadCurrentCustomer();
        // userId is read once here. Every later notification query therefore uses the user stored
        // at creation, or null if none was stored.
        userId = currentCustomer != null ? currentCustomer.getId() : null;
        ActionbarUtil.init(MyInnerNetActivity.this, 3);
        ActionbarUtil.setTitle(MyInnerNetActivity.this, title);
        DialogUtil.init(MyInnerNetActivity.this);
        initView();
    }

    @Override
    public void onResume() {
        Log.v("tinglog", "MyInnerNetActivity onResume");
        // Each of these callbacks writes only its own views, so the order in which they return
        // does not change the result.
        initProfileData();
        initBankCardCount();
        AVOSUtils.getNotification(userId, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Cleared first so a notification that no longer exists does not keep its flag.
                // initData runs whenever a list came back, so an empty list hides every dot. With a
                // null list the dots keep their previous visibility.
                notificationMap.clear();
                if (null != list) {
                    for (AVObject object : list) {
                        Log.v("tinglog", "getNotification(" + list.size() + "):" + object.getInt("state"));
                        // Example: a state of 2500 with isBuyer false sets sellerNotification. A
                        // state of 1002 sets adNotification. States of 1000 or 1500 set no flag.
                        if (object.getInt("state") >= 2000) {
                            if (object.getBoolean("isBuyer")) {
                                notificationMap.put("buyerNotification", true);
                            } else {
                                notificationMap.put("sellerNotification", true);
                            }
                        } else if (object.getInt("state") >= 1001 && object.getInt("state") <= 1003) {
                            notificationMap.put("adNotification", true);
                        }
                    }
                    initData();
                }
            }
        });
        super.onResume();
    }

    private void initData() {
        Log.v("tinglog", "notificationMap:" + JacksonUtil.obj2Json(notificationMap));
        Log.v("tinglog", "notificationMap:" + notificationMap.get("adNotification"));
        // containsKey is checked before unboxing, because get on a missing key returns null and
        // unboxing null throws.
        if (notificationMap.containsKey("buyerNotification") && notificationMap.get("buyerNotification")) {
            findViewById(R.id.buyer_notification).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.buyer_notification).setVisibility(View.GONE);
        }
        if (notificationMap.containsKey("sellerNotification") && notificationMap.get("sellerNotification")) {
            findViewById(R.id.seller_notification).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.seller_notification).setVisibility(View.GONE);
        }
        if (notificationMap.containsKey("adNotification") && notificationMap.get("adNotification")) {
            findViewById(R.id.ad_notification).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ad_notification).setVisibility(View.GONE);
        }
    }

    private void initView() {
        LinearLayout favLayout = (LinearLayout) findViewById(R.id.fav_car_layout);
        favLayout.setOnClickListener(this);

        LinearLayout postedCarLayout = (LinearLayout) findViewById(R.id.posted_car_layout);
        postedCarLayout.setOnClickListener(this);

        LinearLayout inviteFriendLayout = (LinearLayout) findViewById(R.id.invite_friend_layout);
        inviteFriendLayout.setOnClickListener(this);

        LinearLayout sellerOrderLayout = (LinearLayout) findViewById(R.id.seller_layout);
        sellerOrderLayout.setOnClickListener(this);

        LinearLayout buyerOrderLayout = (LinearLayout) findViewById(R.id.buyer_layout);
        buyerOrderLayout.setOnClickListener(this);

        LinearLayout feedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(this);

        mProfileAvaterImageView = (RoundImageView) findViewById(R.id.profile_avater);
        mUserNameTextView = (TextView) findViewById(R.id.user_name);
        mStoreTimeTextView = (TextView) findViewById(R.id.store_register_time);
        leftMoneyLayout = (LinearLayout) findViewById(R.id.left_money_layout);
        leftMoneyLayout.setOnClickListener(this);
        leftMoneyAmount = (TextView) findViewById(R.id.user_left_money);
        bankCardLayout = (LinearLayout) findViewById(R.id.bank_card_layout);
        bankCardLayout.setOnClickListener(this);
        bankCardCount = (TextView) findViewById(R.id.user_card);
    }

    private void initProfileData() {
        // The profile is reloaded on every resume, so changes saved elsewhere appear when this
        // screen returns.
        mProfile = CartierApplication.loadCurrentCustomer();
        if (mProfile != null) {
            AVOSUtils.getInnerUser(mProfile, new FindCallback<InnerUserModel>() {
                @Override
                public void done(List<InnerUserModel> list, AVException e) {
                    // Only the first matching inner user is used. An error or an empty result
                    // leaves innerUser and the balance text as they were.
                    if (e == null && list != null && list.size() > 0) {
                        innerUser = list.get(0);
                        leftMoneyAmount.setText(innerUser.getBalance() + "元");
                        Store.saveInnerBalacne(innerUser.getBalance());
                    }
                }
            });
            initBankCardCount();
            // The header stays as it is when portType is "302" and portEnd, in seconds, still lies
            // ahead. For example, portEnd 100 becomes 100000 ms and is compared with the current
            // clock. In every other case (another type, no end, or a past end) the avatar, name
            // and registration time are refreshed.
            if (null != mProfile.portType && mProfile.portType.equals("302")
                    && null != mProfile.portEnd &&Long.valueOf(mProfile.portEnd)*1000L > System.currentTimeMillis()) {
                //302 端口仍在有效期内时不刷新头像和资料
            } else {
                mListImage = mProfile.image;
                if (mProfile.image != null && mProfile.image.size() > 0) {
                    // Only the first image's square_180 URL is loaded. If loading fails, the
                    // person drawable is shown instead.
                    ImageLoader.getInstance().displayImage(mListImage.get(0).square_180, mProfileAvaterImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ((ImageView) view).setImageResource(R.drawable.person);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
                mUserNameTextView.setText(mProfile.name);
                // createdTime is in seconds and is scaled to milliseconds for Date. The L suffix
                // keeps the product in long arithmetic.
                mStoreTimeTextView.setText(Html.fromHtml("<font color=\"#999999\" size=\"5\">注册时间：  </font><font color=\"#333333\" size=\"5\">" + DateFormatUtil.FUll_DATE_FORMAT.get().format(new Date(mProfile.createdTime * 1000L)) + "</font>"));
            }
        } else {
            // With no stored profile the user is told the token has expired, the login screen is
            // started and mContext is finished.
            WinToast.makeText(CartierApplication.getContext(), "token过期，请重新登陆").show();
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            mContext.finish();
        }
    }

    private void initBankCardCount() {
        BankCardConnectionManager.getBankCardCount(new CartierConnectionManager.HttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                try {
                    // The count is read from result.count. A missing or malformed field is only
                    // logged, and failures are ignored, so the label keeps its previous text.
                    JSONObject dataObject = response.getJSONObject("result");
                    bankCardCount.setText(dataObject.getInt("count") + "张");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject json) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The launching intent is reused for every entry, so extras put on it persist between
        // clicks. For example, after the favourites entry, car_type stays 1 until another entry
        // overwrites it, and the invite screen receives whatever car_type was set last.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.fav_car_layout:
                // InnerNetListActivity is opened with car_type 1 here and 2 for the posted-car
                // entry. Both order lists are sent 3.
                intent.putExtra("car_type", 1);
                intent.setClass(MyInnerNetActivity.this, InnerNetListActivity.class);
                startActivity(intent);
                break;
            case R.id.posted_car_layout:
                intent.putExtra("car_type", 2);
                intent.setClass(MyInnerNetActivity.this, InnerNetListActivity.class);
                startActivity(intent);
                break;
            case R.id.seller_layout:
                intent.setClass(MyInnerNetActivity.this, OrderListActivity.class);
                intent.putExtra(OrderListActivity.USER_TYPE, OrderListActivity.SELLER);
                intent.putExtra("car_type", 3);
                startActivity(intent);
                break;
            case R.id.buyer_layout:
                intent.setClass(MyInnerNetActivity.this, OrderListActivity.class);
                intent.putExtra(OrderListActivity.USER_TYPE, OrderListActivity.BUYER);
                intent.putExtra("car_type", 3);
                startActivity(intent);
                break;
            case R.id.feedback_layout:
                intent.setClass(MyInnerNetActivity.this, WebActivity.class);
                // Opens a fixed web feedback form inside WebActivity with its own title.
                intent.putExtra("web_url", "https://jinshuju.net/f/ZWCDki");
                intent.putExtra("title", "车商内网用户反馈");
                startActivity(intent);
                break;
            case R.id.invite_friend_layout:
                intent.setClass(MyInnerNetActivity.this, InviteFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.left_money_layout:
                // Until a balance request has succeeded on this screen, tapping the balance entry
                // does nothing.
                if (innerUser == null) {
                    break;
                }
                intent.setClass(MyInnerNetActivity.this, MyInnernetMoneyActivity.class);
                intent.putExtra("intent_key", innerUser.getBalance());
                startActivity(intent);
                break;
            case R.id.bank_card_layout:
                // The user id comes from mProfile as loaded on the latest resume.
                intent.putExtra("user_id", mProfile.getId());
                intent.setClass(MyInnerNetActivity.this, MyBankCardActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
