/*
 * Shows one recommended wanted-car ad, opened through a data URI whose "id" query parameter names
 * the ad. onCreate binds the views, and initData then fetches the ad. On success, the "result"
 * object becomes a WantedCarModel and refreshView fills the screen and wires the call and
 * private-message actions. Leaving by back or finish always brings up MainActivity as a fresh
 * task.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.PurchaseConnectionManager;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.purchase.fragment.PurchaseListFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.RoundCornerView;
import com.jalsaria.cartier.ui.widget.RoundImageView;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.PostCarListString;
import com.example.horaceking.utils.JacksonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为您推荐的详情
 */
public class PurchaseRecommendActivity extends BaseActivity {

	FragmentTransaction ft;
	private PurchaseListFragment mCarListFragment;
	private WantedCarModel car;
	final String title = " 为您推荐";
	TextView carTitle;
	TextView carTime;
	TextView carDetail;
	TextView carPrice;
	TextView carArea;
	TextView userName;
	TextView car_renzheng;
	RoundCornerView color_preview;
	RoundImageView mProfileAvaterImageView;
	RelativeLayout carTel;
	RelativeLayout carMsg;
	String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_list_item_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, title);

		// getData() must not be null here; with an empty or missing id, initData is skipped and
		// the views keep their layout defaults.
		id = getIntent().getData().getQueryParameter("id");
		initView();
		if(!TextUtils.isEmpty(id)){
			initData();
		}
	}

	private void initView(){
		carTitle = (TextView) findViewById(R.id.car_title);
		carTime = (TextView) findViewById(R.id.car_time);
		carTel = (RelativeLayout) findViewById(R.id.car_tel_layout);
		carMsg = (RelativeLayout) findViewById(R.id.car_msg_layout);
		carDetail = (TextView) findViewById(R.id.car_detail);
		carPrice = (TextView) findViewById(R.id.car_price);
		carArea = (TextView) findViewById(R.id.car_area);
		userName = (TextView) findViewById(R.id.user_name);
		mProfileAvaterImageView = (RoundImageView) findViewById(R.id.profile_avater);
		car_renzheng = (TextView) findViewById(R.id.car_renzheng);
		color_preview = (RoundCornerView)findViewById(R.id.color_preview);


	}

	private void initData(){
		PurchaseConnectionManager.getWantedAd(id, new CartierConnectionManager.HttpResponseHandler() {
            public void onSuccess(int code, Header[] headers, JSONObject json) {
                try {
                    JSONObject result = json.getJSONObject("result");
                    // A response without "result" throws JSONException, which is printed, and the
                    // screen stays unfilled; refreshView runs only after a successful mapping.
                    car = JacksonUtil.json2Obj(result.toString(), WantedCarModel.class);
                    refreshView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject json) {
            }
        });
	}

	private void refreshView(){

		if(car != null){
			carTitle.setText(car.getTitle());
			// createdTime is in seconds, and multiplying by 1000L in long arithmetic gives the
			// milliseconds Date expects: 1500000000 becomes 1500000000000 without int overflow.
			carTime.setText(DateFormatUtil.timeago(new Date(car.createdTime*1000L)));
			carDetail.setText(car.getContent());
			carPrice.setText(car.wantedPriceFrom+"~"+car.wantedPriceTo);

			String str = "";
			// Each area name gets a trailing comma, so areas A and B give "A,B,". With no areas
			// the string stays empty and "不限" is shown.
			for (int j = 0; j < car.wantedArea.length; j++) {
				str += car.wantedArea[j].getName() + ",";
			}
			if (TextUtils.isEmpty(str)) {
				carArea.setText("不限");
			} else {
				carArea.setText(str);
			}
			userName.setText(car.getUser().getName());

			// The value of the "车辆颜色" entry is looked up in mPostCarColorHashMap; a missing entry
			// or an unmapped value gives null, and the preview falls back to white.
			Integer color = car.getMetaData().containsKey("车辆颜色")
					? PostCarListString.mPostCarColorHashMap.get(car.getMetaData().get("车辆颜色").value) : null;
			color_preview.setColor(color != null ? color : Color.WHITE);

			//设置头像
			if(car.getUser().image != null && car.getUser().image.size() >0){
				ImageLoader.getInstance().displayImage(car.getUser().image.get(0).square_180.replace("180x180", "bd"), mProfileAvaterImageView);
			}

			Profile mProfile = car.getUser();
			// The badge shows only when portType is "302" and portEnd, taken as seconds and
			// converted to milliseconds, is still in the future. Otherwise the badge is INVISIBLE,
			// so it keeps its space. Long.valueOf throws on a portEnd that is not numeric.
			if (mProfile.portType != null && mProfile.portType.equals("302") &&
					mProfile.portEnd != null && Long.valueOf(mProfile.portEnd) * 1000 > System.currentTimeMillis()){
				car_renzheng.setVisibility(View.VISIBLE);
			}else {
				car_renzheng.setVisibility(View.INVISIBLE);
			}

			//打电话
			carTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the owner's number filled in; it does
					// not place the call.
					Uri telNumber = Uri.parse("tel:" + car.user.mobile);
					Intent intent = new Intent(Intent.ACTION_DIAL, telNumber);
					mContext.startActivity(intent);
				}
			});
			//发送私信
			carMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (RongIM.getInstance() == null) {
						return;
					}

					// Sends the ad to the owner's private conversation as a rich card: title,
					// description, first image and the ad id as extra. An empty title or
					// description becomes "二手车". Errors here are only printed, and the chat still
					// opens afterwards.
					try {
						String desc = car.content;
						if (TextUtils.isEmpty(desc))
							desc = "二手车";

						String title = car.title;
						if (TextUtils.isEmpty(title))
							title = "二手车";

						String imageUrl = "http://files.example/placeholder.png";
						if (car.images.size() > 0)
							imageUrl = car.images.get(0).square_180.replace("180x180", "bd");

						RichContentMessage richContentMessage = new RichContentMessage(title, desc, imageUrl);
						richContentMessage.setExtra(car.id);

						RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, car.getUser().getId(), richContentMessage, "您收到了一条新消息", car.getUser().getId(), new RongIMClient.SendMessageCallback() {
							@Override
							public void onSuccess(Integer integer) {

							}

							@Override
							public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Opens the private chat with the ad owner, then records a "Sixin" tracking
					// event with the ad id and the current network type.
					RongIM.getInstance().startPrivateChat(mContext, car.getUser().getId(), car.getUser().getName());

					EventInfo eventInfo = new EventInfo();
					eventInfo.initInfo("Sixin", car.id, NetworkUtil.getNetworkType(mContext));
					TrackInfo.getInstance().addEvent(eventInfo);
				}
			});
		}



	}

	@Override
	public void finish() {
		// CLEAR_TASK together with NEW_TASK removes every activity in the task and starts a fresh
		// MainActivity, so leaving this screen always lands on the main screen.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through finish, so the back key also restarts MainActivity instead of simply
		// popping this activity.
		finish();
	}
}
