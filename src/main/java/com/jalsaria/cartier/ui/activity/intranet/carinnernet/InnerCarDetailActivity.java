/*
 * Shows one car listing and lets the viewer act on it. The car comes from the intent, or only its
 * id does. onResume draws any car already in hand, then always refetches the listing by carId and
 * redraws it through initData. initData fills the views and chooses the bottom panel by ownership
 * and dealing state. It then starts a local attribute lookup on a worker thread, whose result
 * returns through mHander, and loads the owner's profile and favorite state. Clicks on the top bar
 * and panels share one listener that chats, dials, shares to WeChat, toggles the favorite, deletes
 * or edits the listing.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.db.CarInforDatabase;
import com.jalsaria.cartier.model.CarAttriesModel;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.car.BigImageActivity;
import com.jalsaria.cartier.ui.adapter.MyFragmentStateAdapter;
import com.jalsaria.cartier.ui.fragment.CarDetailImageFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.CarDetailCommenWidget;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.ui.widget.IndexViewPager;
import com.jalsaria.cartier.ui.widget.NotifyingScrollView;
import com.jalsaria.cartier.ui.widget.ShareDialog;
import com.jalsaria.cartier.ui.widget.TagGridViewAdapter;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.WeiChatUtil;
import com.jalsaria.cartier.wxapi.WXEntryActivity;
import com.example.horaceking.datamodel.ImageUrlModel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Lint is silenced because mHander is an anonymous Handler subclass that holds a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class InnerCarDetailActivity extends BaseActivity {

	private IndexViewPager mGallery;
	private TextView mTitle, mPrice;
	private TextView mTimeTextView;
	private RelativeLayout mTopLayout;
	private TextView userStoreName,insaleCarNum;
	private ImageView mCarStoreImage;
	private TextView mOwnerState;
	// 车源信息
	private CarDetailCommenWidget detailWidget;
	/**
	 * Taken from the intent car, then overwritten by a CAR_ID extra when one is present; onResume
	 * fetches by it and sharing hands it to WXEntryActivity.
	 */
	private String carId;
	// user info
	private TextView mUserNameTextView, mTelNumberTextView, mCallPhoneTextvView,
			mPrivateMsgTextvView,mCarHuoJi,mCarZhiding,mCarRenzheng,mCarJuCheShang;
	private TextView mDeleteImageView, mFixImageView;
	// scroll view
	private NotifyingScrollView mCarScrollView;

	private Profile mProfile;

	private TextView mPiPriceTextView, mBargainPriceTextView, mCarStayView,
			mScanCountTextView;

	/**
	 * Intent extra key holding the car's id string, read in onCreate.
	 */
	public static final String CAR_ID = "car_id";
	/**
	 * Request code for the edit screen; onActivityResult finishes this activity on any result,
	 * whatever the code.
	 */
	public static final int REQUEST_CODE_CAR_EDIT = 0x28;
	/**
	 * Set only from the owner profile response for someone else's car; until then the dial button
	 * builds its tel: URI from null.
	 */
	private String carOwnerMob;

	private ImageView mShareView, mBackView, mCollectedImageView;
	// 收藏状态
	private boolean isCollected = false;
	private LinearLayout mMyCardetailLayout, mConnectionLayout,mStatLayout;
	/**
	 * Opaque blue fill behind the top bar; alpha starts at 0 and rises as the page scrolls.
	 */
	private ColorDrawable mActionBarBackgroundDrawable;
	private Drawable mTopButtonBgBack,mTopButtonBgShare,mTopButtonBgCollect;
	private TextView payButton;

	/**
	 * Recomputed on every initData by comparing the car's user id with the current user.
	 */
	private Boolean isMyCar = false;
	/**
	 * Object id of the favorite record found by getCollectState; removing a favorite remotely
	 * needs it.
	 */
	private String favId;
	private FlowGridView carStandoutTags;
	private TextView carNoStandoutText;
	private Animation rotateAnimation, rotateAnimationTwo;
	/**
	 * Big-image URLs handed to BigImageActivity; initData clears it first because it runs more
	 * than once per resume.
	 */
	ArrayList<String> imageList = new ArrayList<String>();
	
	public InnerCarDetailActivity(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.inner_car_detail_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, "车辆详情");
		getSupportActionBar().hide();
		// WeChat API handle used later by the share dialog's WeiChatUtil calls.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Source tag recorded in tracking events, defaulting to "Person" when the caller gives
		// none.
		fromRegion = getIntent().getStringExtra("fromRegion");
		if (fromRegion==null){
			fromRegion = "Person";
		}
		if (getIntent().getSerializableExtra("intent_key") != null) {
			car = (InnernetCarModel) getIntent().getSerializableExtra(
					"intent_key");
			carId = car.getId();
		}
		// Presence is tested with getSerializableExtra, but the id is read with getStringExtra, so
		// a string extra replaces the intent car's id.
		if (getIntent().getSerializableExtra(CAR_ID) != null) {
			carId = getIntent().getStringExtra(CAR_ID);
		}
		// Records a "Vad" view event for this car id with the current network type.
		EventInfo info = new EventInfo();
		info.initInfo("Vad", carId, NetworkUtil.getNetworkType(this));
		info.from = fromRegion;
		TrackInfo.getInstance().addEvent(info);
		initView();

	}

	private void initView() {

		mGallery = (IndexViewPager) findViewById(R.id.gallay_image);
		mTitle = (TextView) findViewById(R.id.car_detail_title);
		mTimeTextView = (TextView) findViewById(R.id.car_detail_title_time);
		mScanCountTextView = (TextView) findViewById(R.id.car_scan_count);
		mPrice = (TextView) findViewById(R.id.car_detail_title_price);
        TextView priceSymbol = (TextView) findViewById(R.id.price_symbol);
        priceSymbol.getPaint().setFakeBoldText(true);
		detailWidget = (CarDetailCommenWidget) findViewById(R.id.car_detail_commen_infor_layout);
		mOwnerState = (TextView) findViewById(R.id.car_owner_state);
		mCarStoreImage = (ImageView) findViewById(R.id.car_image);
		userStoreName = (TextView) findViewById(R.id.car_store_name);
		insaleCarNum = (TextView) findViewById(R.id.in_sale_count);
		

		mUserNameTextView = (TextView) findViewById(R.id.vad_user_name);
		mTelNumberTextView = (TextView) findViewById(R.id.vad_tel_number);

		mCallPhoneTextvView = (TextView) findViewById(R.id.tele);
		mPrivateMsgTextvView = (TextView) findViewById(R.id.car_msg);
		mPiPriceTextView = (TextView) findViewById(R.id.car_detail_title_price);
		mBargainPriceTextView = (TextView) findViewById(R.id.car_bargain_price);
		mCarStayView = (TextView) findViewById(R.id.car_stay_days);

		mMyCardetailLayout = (LinearLayout) findViewById(R.id.mine_Layout);
		mDeleteImageView = (TextView) findViewById(R.id.mine_delete);
		mFixImageView = (TextView) findViewById(R.id.mine_fix);

		mTopLayout = (RelativeLayout) findViewById(R.id.mTopLayout);
		// Fully transparent at first, so the top bar only shows the round button backgrounds over
		// the gallery.
		mActionBarBackgroundDrawable = new ColorDrawable(0xFF0C79CD);
		mActionBarBackgroundDrawable.setAlpha(0);
		
		mTopButtonBgBack = getResources().getDrawable(R.drawable.round_view);
		mTopButtonBgShare = getResources().getDrawable(R.drawable.round_view);
		mTopButtonBgCollect = getResources().getDrawable(R.drawable.round_view);
		
		mTopLayout.setBackgroundDrawable(mActionBarBackgroundDrawable);
		mCarScrollView = (NotifyingScrollView) findViewById(R.id.car_scroll_view);
		mCarScrollView
				.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
					@Override
					public void onScrollChanged(ScrollView who, int l, int t,
							int oldl, int oldt) {
						// With a view height of 1600, mHeight is 800. At t=400 the bar alpha is
						// 255*400*0.8/800 = 102, and each button alpha is 255-102000/800 = 255-127
						// = 128. From t=800 on, t is clamped, giving bar 204 and buttons 0. A t of
						// 0 or less leaves every alpha as it was.
						if (t > 0) {

							int mHeight = mCarScrollView.getHeight() / 2;
							// Height is 0 before layout, so a fixed 1200 stands in to keep the
							// divisions from dividing by zero.
							if (mHeight == 0) {
								mHeight = 1200;
							}
							if (t > mHeight) {
								t = mHeight;
							}
							
							mActionBarBackgroundDrawable
									.setAlpha((int) (255 * t * 0.8 / mHeight));
							mTopButtonBgBack.setAlpha(255 - (t * 255/mHeight));
							mTopButtonBgShare.setAlpha(255 - (t * 255/mHeight));
							mTopButtonBgCollect.setAlpha(255 - (t * 255/mHeight));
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

		mConnectionLayout = (LinearLayout) this
				.findViewById(R.id.mConnectionLayout);
		mStatLayout = (LinearLayout)this.findViewById(R.id.mStatLayout);
		mFixImageView.setOnClickListener(mClick);
		mShareView.setOnClickListener(mClick);
		mCollectedImageView.setOnClickListener(mClick);
		mBackView.setOnClickListener(mClick);
		mDeleteImageView.setOnClickListener(mClick);

		mCallPhoneTextvView.setOnClickListener(mClick);
		mPrivateMsgTextvView.setOnClickListener(mClick);

		// All three bottom panels start hidden; initData makes one visible once the car is known.
		mMyCardetailLayout.setVisibility(View.GONE);
		mConnectionLayout.setVisibility(View.GONE);
		mStatLayout.setVisibility(View.GONE);
		carStandoutTags = (FlowGridView)findViewById(R.id.car_standout);
		carNoStandoutText = (TextView)findViewById(R.id.car_none_standout_text);
		carStandoutTags.setColSpace(5);
		carStandoutTags.setRowSpace(5);
		mCarRenzheng = (TextView)findViewById(R.id.car_renzheng);
		mCarJuCheShang = (TextView)findViewById(R.id.car_jucheshang);
		mCarZhiding = (TextView)findViewById(R.id.car_zhiding);
		mCarHuoJi = (TextView)findViewById(R.id.car_huoji);
		mCarVIP = (ImageView)findViewById(R.id.car_vip);
		payButton = (TextView) findViewById(R.id.payer_button);
		payButton.setOnClickListener(payListener);
	}

    /**
     * Opens the guarantee payment flow for this car; it is reachable only when the listing carries
     * deposit and hold-time meta.
     */
    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Reuses this activity's intent, so its extras (car id, fromRegion) reach
        	// GuaranteePayActivity with the car as fetched; this screen then closes.
        	Intent intent = getIntent();
        	intent.putExtra("intent_key", car);
        	intent.setClass(InnerCarDetailActivity.this, GuaranteePayActivity.class);
        	startActivity(intent);
            finish();
        }
    };
	/**
	 * Fills every view from car; onResume calls it first with the intent car, if any, then again
	 * with the fetched one.
	 */
	private void initData() {

		mPiPriceTextView.setText(car.getPrice() + "万元");

		// Both meta keys must exist; if either is missing, the deposit symbol and pay button are
		// hidden and both fields read "暂无".
		if (car.getMeta().containsKey("定金") && car.getMeta().containsKey("留车时间")) {
			mBargainPriceTextView.setText(car.getMeta().get("定金")
					.toString() + "元");
			mCarStayView.setText(car.getMeta().get("留车时间").toString() + "天");
		} else {
			findViewById(R.id.bargain_symbol).setVisibility(View.GONE);
			payButton.setVisibility(View.GONE);
			mBargainPriceTextView.setText("暂无");
			mCarStayView.setText("暂无");
		}
		isMyCar = CartierApplication.isMe(car.getUserId());
		
		
		// The owner cannot collect or share their own car, so both top buttons are hidden and the
		// share view's params get the right-align rule.
		if (isMyCar) {
			mCollectedImageView.setVisibility(View.GONE);
			mShareView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mShareView.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mShareView.setLayoutParams(lp);
		}
		// Panel choice: a car in a deal shows the status layout (with a can't-edit note for the
		// owner); otherwise the owner gets the edit/delete layout and others get the contact
		// layout.
		if (car.isDealing()) {
			if (isMyCar) {
				((TextView) findViewById(R.id.mStatTextView)).setText("交易中的车辆无法修改");
			}
			mStatLayout.setVisibility(View.VISIBLE);
		} else if (isMyCar) {
			mMyCardetailLayout.setVisibility(View.VISIBLE);
		} else {
			mConnectionLayout.setVisibility(View.VISIBLE);
		}

		// Shows the last known favorite state right away; getCollectState corrects it when its
		// query returns.
		if (isCollected) {
			mCollectedImageView.setImageResource(R.drawable.vad_favor_pressed);
		} else {
			mCollectedImageView.setImageResource(R.drawable.vad_favor);
		}

        if(imageList != null){
            imageList.clear();
        }
		// A new pager adapter is built on each call, so the gallery always reflects the latest
		// image list.
		mAdapter = new MyFragmentStateAdapter(this, car.getImagesUrlModel());

		
		// Null image entries are skipped. Tapping a pager item opens BigImageActivity at that
		// position with the collected big URLs.
		if (car.getImagesUrlModel().size() > 0){
			 for (int i=0;i<car.getImagesUrlModel().size();i++){
	            	ImageUrlModel image = car.getImagesUrlModel().get(i);
	            	if (image != null) {
	            		imageList.add(image.big);
	            		Log.e("image big",image.big);
	            		Log.e("image bd",image.square_180.replace("180x180", "bd"));
				}
	            }
			mAdapter.setOnItemClickListener(new CarDetailImageFragment.OnPagerItemClickListener() {
				@Override
				public void onItemClick(int pos) {
				    Intent intent = new Intent(InnerCarDetailActivity.this, BigImageActivity.class);
                    intent.putExtra("pictureIndex",pos);
                    intent.putStringArrayListExtra("imageList",imageList);
                    startActivity(intent);
				}
			});
		}
		mGallery.setAdapter(mAdapter);
		mTitle.setText(car.getTitle());
		detailWidget.setCarDetailInfor(car);

		// Creation date formatted with pattern "LLL", followed by a space and the city.
		mTimeTextView.setText(DateFormatUtil.formart(
				car.getCreatedAt(), "LLL")
				+ " " + car.getCity());
		if (!TextUtils.isEmpty(car.getDetail())) {
			mOwnerState.setText(car.getDetail());
		} else {
			mOwnerState.setText("暂无描述");
		}
		// Two 300 ms half-turn rotations about the view's center, 0→180 and 180→360, rebuilt on
		// each initData.
		rotateAnimation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimationTwo = new RotateAnimation(180, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimationTwo.setDuration(300);
		rotateAnimation.setDuration(300);

		// The attribute lookup runs on its own thread; the profile load may finish the activity if
		// no user is logged in.
		getCarAttris();
		initProfileData();
	}

	/**
	 * Looks up this user's favorite record for the car and uses the first match: favId is kept
	 * even when isFavor is false. An error or an empty result counts as not collected.
	 */
	public void getCollectState() {
		AVOSUtils.findFav(mProfile.getId(), car.getId(),
				new FindCallback() {
					@Override
					public void done(final List list, AVException e) {
						if (e == null && list.size() > 0) {
							AVObject fav = (AVObject) list.get(0);
							favId = fav.getObjectId();
							if (fav.getBoolean("isFavor")) {
								mCollectedImageView
										.setImageResource(R.drawable.vad_favor_pressed);
								isCollected = true;
							} else {
								mCollectedImageView
										.setImageResource(R.drawable.vad_favor);
								isCollected = false;
							}
						} else {
							mCollectedImageView
									.setImageResource(R.drawable.vad_favor);
							isCollected = false;
						}
					}

					@Override
					protected void internalDone0(Object result, AVException e) {
						done((List) result, e);
					}
				});

	}

	private IWXAPI api;
	private InnernetCarModel car;
	private MyFragmentStateAdapter mAdapter;

	private String fromRegion = "Person";

	/**
	 * With no stored profile it shows a toast, opens login and finishes without loading the
	 * favorite state. Otherwise the contact fields come from the user's own profile or from a
	 * request for the owner's.
	 */
	private void initProfileData() {
		mProfile = CartierApplication.loadCurrentCustomer();
		if (mProfile == null) {
			WinToast.makeText(CartierApplication.getContext(), "token过期，请重新登陆").show();
			Intent goToLogin = new Intent(mContext, LoginActivity.class);
			startActivity(goToLogin);
			mContext.finish();
			return;
		}
		if (isMyCar) {
			mTelNumberTextView.setText(mProfile.getMobile());
			mUserNameTextView.setText(mProfile.name);

		} else {
			ProfileConnectionManager.getUserProfile(car.getUserId(),
					new CartierConnectionManager.HttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject obj) {
							// If the response lacks a "result" object, reading it throws. The
							// catch then hides the name and number instead of showing stale text.
							JSONObject result = obj.optJSONObject("result");
							try {
								carOwnerMob = result.optString("mobile");
								mTelNumberTextView.setText(result
										.optString("mobile"));
								mUserNameTextView.setText(result
										.optString("name"));
							} catch (Exception e) {
								mTelNumberTextView.setVisibility(View.INVISIBLE);
								mUserNameTextView.setVisibility(View.INVISIBLE);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject json) {
							// On failure the contact fields are blanked, and carOwnerMob keeps its
							// previous value.
							mTelNumberTextView.setText("");
							mUserNameTextView.setText("");
						}
					});
		}

		// Runs only after mProfile is known, because the favorite query is keyed by the user id.
		getCollectState();

	}

	/**
	 * Dispatches by comparing the clicked view against the stored fields.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBackView) {
				onBackPressed();
			} else if (v == mPrivateMsgTextvView) {
				
				// Sends a rich card to the owner, then opens the private chat. Title and
				// description fall back to "二手车". The image is the first picture's 180 URL with
				// "180x180" replaced by "bd", and the extra is "innerCar" plus the car id.
				if (RongIM.getInstance() != null) {
					try {
						String description = car.getDetail();
						if(TextUtils.isEmpty(description)){
							description = "二手车";
						}
						String title = car.getTitle();
						if(TextUtils.isEmpty(title)){
							title = "二手车";
						}
						String imageUrl = "http://file.static.example/placeholder.png";
						if(car.getImagesUrlModel().size()>0){
							imageUrl = car.getImagesUrlModel().get(0).square_180.replace("180x180", "bd");
						}
						RichContentMessage text = new RichContentMessage(title,description, imageUrl);
						text.setExtra("innerCar"+car.getId());
						RongIM.getInstance().getRongIMClient()
								.sendMessage(Conversation.ConversationType.PRIVATE, car.getUserId(),
										text, "您收到了一条新消息", car.getUserId(), callback);
						RongIM.getInstance().startPrivateChat(mContext, car.getUserId(),car.getUserId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					WinToast.toast(mContext, "正在初始化中，请稍后再试");
				}

				// The "Sixin" tracking event is recorded whether or not the chat could start.
				EventInfo info = new EventInfo();
				info.initInfo("Sixin", car.getUserId(),
						NetworkUtil.getNetworkType(InnerCarDetailActivity.this));
				info.from = fromRegion;
				TrackInfo.getInstance().addEvent(info);

			} else if (v == mCallPhoneTextvView) {
				if (mProfile == null) {
					return;
				}
				// Opens the dialer prefilled with the owner's number rather than calling directly.
				Uri uri = Uri.parse("tel:" + carOwnerMob);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} else if (v == mShareView || v.getId()==R.id.mine_share) {
				ShareDialog shareDialog = new ShareDialog(InnerCarDetailActivity.this);
				shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
					@Override
					public void onShare(int mode) {
						// The car id is stored for WXEntryActivity before sharing. Mode 1 passes
						// true and mode 2 passes false to shareWeixin; other modes do nothing.
						WXEntryActivity.shareId = carId;
						switch (mode) {
						case 1:
							WeiChatUtil.shareWeixin(api, true,
									InnerCarDetailActivity.this, car);
							break;
						case 2:
							WeiChatUtil.shareWeixin(api, false,
									InnerCarDetailActivity.this, car);
						default:
							break;
						}
					}
				});
				shareDialog.show();
			} else if (v == mCollectedImageView) {
				final HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("adId", car.getId());
				// Adding a favorite re-runs getCollectState so favId gets filled for a later
				// removal. Without a favId, removal only flips the local state and icon.
				if (!isCollected) {
					AVOSUtils.addFav(mProfile.getId(), car.getId(),
							new SaveCallback() {
								@Override
								public void done(AVException e) {
									if (e == null) {
										mCollectedImageView.setImageResource(R.drawable.vad_favor_pressed);
										isCollected = true;
										getCollectState();
										WinToast.toast(mContext, "收藏成功");
									}
								}
							});
				} else {
					if (favId != null) {
						AVOSUtils.deleteFav(favId, new SaveCallback() {
							@Override
							public void done(AVException e) {
								if (e == null) {
									mCollectedImageView
											.setImageResource(R.drawable.vad_favor);
									isCollected = false;
									WinToast.toast(mContext, "已取消收藏");
								}
							}
						});
					} else {
						mCollectedImageView.setImageResource(R.drawable.vad_favor);
						isCollected = false;
						WinToast.toast(mContext, "已取消收藏");
					}
				}
			} else if (v == mDeleteImageView) {
				// Deletion asks for confirmation first. On success the screen closes; on failure a
				// toast is shown and the screen stays.
				AlertDialog.Builder builder = new AlertDialog.Builder(InnerCarDetailActivity.this);
				builder.setTitle("提示")
						.setMessage("确认删除吗？")
						.setPositiveButton("确定",
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Log.v("carlog","carid:"+car.getId());
										AVOSUtils.deleteAdById(car.getId(), new SaveCallback() {
											@Override
											public void done(AVException e) {
												if (e != null) {
													Toast.makeText(InnerCarDetailActivity.this, "删除失败，请稍后尝试", Toast.LENGTH_SHORT).show();
													return;
												}
											Toast.makeText(InnerCarDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
												finish();
											}
										});
									}
								});
				builder.setNegativeButton("取消",
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create();
				builder.show();
			} else if (v == mFixImageView) {
				// The dialog cannot be dismissed by back or an outside tap. Continuing opens
				// InnerNetPostActivity for result with this car, and any result then closes this
				// screen.
				final Dialog dialog = DialogUtil.getConfirmDialog(mContext,"温馨提示","已发布的信息重新编辑后，会重新进入信息审核流程，审核后才会显示，是否继续","取消","继续");
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				DialogUtil.setPositiveButton(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent carEdit = new Intent(InnerCarDetailActivity.this, InnerNetPostActivity.class);
						carEdit.putExtra("car_edit", car);
						startActivityForResult(carEdit, REQUEST_CODE_CAR_EDIT);
						dialog.dismiss();
					}
				});
				DialogUtil.setNegativeButton(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				// 显示窗口
				dialog.show();
			}
		}
	};
	private ImageView mCarVIP;

	/**
	 * Message code for a finished attribute lookup sent to mHander.
	 */
	private final int SHOW_ATTRIES = 10;
	/**
	 * Created during field setup on the main thread, so its messages run where the views may be
	 * touched.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_ATTRIES) {
				CarAttriesModel model = (CarAttriesModel) msg.obj;
				// The emission standard is always shown. Null or empty equipment shows the
				// no-features text; otherwise the features appear as tags in the flow grid.
				detailWidget.setmEmissionTextView(model.getEmmissionStandard());
				if(model.getEquipments()==null){
					carNoStandoutText.setVisibility(View.VISIBLE);
					return;
				}else{
					if(model.getEquipments().length>0){
						carNoStandoutText.setVisibility(View.GONE);
						TagGridViewAdapter tagAdapter = new TagGridViewAdapter(InnerCarDetailActivity.this,model.getEquipments());
						tagAdapter.setPadding(5);
						tagAdapter.setTagBgImg(R.drawable.car_feature_tag_bg);
						tagAdapter.setTextSize(16);
						carStandoutTags.setAdapter(tagAdapter);
					}else{
						carNoStandoutText.setVisibility(View.VISIBLE);
					}
				}
				Log.i("log_attr","setAttris");
				
			}
			super.handleMessage(msg);
		}
    
	};

	/**
	 * Reads attributes for the car type from the local database off the main thread. Only a
	 * non-null model is posted to mHander for display.
	 */
	public void getCarAttris() {
		new Thread() {
			@Override
			public void run() {
				CarInforDatabase mCarDatabase = new CarInforDatabase(mContext);
				Log.i("log_attr","request Attris");
				CarAttriesModel model = mCarDatabase.getCarAttris(car
						.getCarType());
				if (model != null) {
					mHander.obtainMessage(SHOW_ATTRIES, model).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The send result is not acted on; opening the chat does not wait for it.
	 */
	RongIMClient.SendMessageCallback callback = new RongIMClient.SendMessageCallback() {
		@Override
		public void onError(Integer messageId,
				RongIMClient.ErrorCode errorCode) {

		}

		@Override
		public void onSuccess(Integer messageId) {

		}
	};

    @Override
	public void onStop() {
    	super.onStop();
	}

	/**
	 * A car already in hand is drawn at once, then the listing is always refetched by carId.
	 * Success converts and redraws it and dismisses the loading dialog; failure finishes the
	 * activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (car != null) {
			initData();
		}
		mLoadingDialog.show();
		AVOSUtils.fetchAdById(carId, new GetCallback<AVObject>() {
			@Override
			public void done(AVObject ad, AVException ex) {
				if (ex == null) {
					car = AVOSUtils.converInnernetCarModel(ad);
					initData();
					Log.v("carlog", "fetch success");
					mLoadingDialog.dismiss();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the edit screen, saved or not, closes this detail screen.
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
