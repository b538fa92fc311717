/*
 * Shows a profile card with avatar, name, store name, refresh counts and balance, and opens the
 * edit page or balance page when tapped. The constructor inflates the layout and wires the edit
 * label and balance row to this widget's onClick. setProfileData fills the fields from a Profile.
 * For the avatar it starts loading a "bd" variant of the first image and shows the 180 square
 * image while that load is pending. setProfileLeftMoney fills only the balance text, so callers
 * set it separately.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.profile.PersonalInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class StoreRenZhengInforWidget extends LinearLayout implements View.OnClickListener {

	private View mWholeView;
	private RoundImageView mProfileAvater;
	private TextView mUserName;
	private TextView mUserStoreName;
	private TextView mUserBianji;
	private TextView mYueShowCount;
	private TextView mLeftShuaxinCount;
	private TextView mTodayShuaxinCount;
	private LinearLayout mYueLayout;
	private Context mContext;

	public StoreRenZhengInforWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout as this widget's child, so every
		// later lookup finds views inside it.
		mWholeView = LayoutInflater.from(context).inflate(R.layout.my_car_list_renzheng_layout, this);
		mProfileAvater = (RoundImageView) mWholeView.findViewById(R.id.renzhen_avater);
		mUserName = (TextView) mWholeView.findViewById(R.id.user_name);
		mUserStoreName = (TextView) mWholeView.findViewById(R.id.user_store_name);
		mUserBianji = (TextView) mWholeView.findViewById(R.id.renzheng_bianji);
		mUserBianji.setOnClickListener(this);
		mYueShowCount = (TextView) mWholeView.findViewById(R.id.yue_show_count);
		mLeftShuaxinCount = (TextView) mWholeView.findViewById(R.id.left_shuaxin_show_count);
		mTodayShuaxinCount = (TextView) mWholeView.findViewById(R.id.today_shuaxin_show_count);
		mYueLayout = (LinearLayout) mWholeView.findViewById(R.id.yue_count_layout);
		mYueLayout.setOnClickListener(this);
		// Kept for onClick, which starts activities from this context.
		mContext = context;
	}
	
	public void setProfileData(final Profile pro) { 
		if (pro != null) {
			if (pro.image != null && pro.image.size() > 0) {
				// Only the first image is used; its 180 square URL has "180x180" replaced by "bd"
				// to name the larger variant.
				ImageLoader.getInstance().displayImage(pro.image.get(0).square_180.replace("180x180", "bd"), mProfileAvater, new ImageLoadingListener(){
					// Set once the larger image is on screen, so a later-arriving 180 image cannot
					// overwrite it.
					private boolean mLoaded;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// As soon as that request starts, the unmodified 180 URL is loaded
						// separately and shown until the larger image arrives.
						ImageLoader.getInstance().loadImage(pro.image.get(0).square_180, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
								// The placeholder is applied only if the main load has not
								// finished yet and a bitmap actually arrived.
								if (!mLoaded && bitmap != null) {
									mProfileAvater.setImageBitmap(bitmap);
								}
							}
						});
					}
					
					// On failure nothing is done, so the 180 placeholder, if it loaded, stays
					// visible.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					      mLoaded = true;
					      ((ImageView)view).setImageBitmap(loadedImage);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
			mUserName.setText(pro.name);
			// The two counts are only written when both nested objects exist; otherwise the views
			// keep their previous text.
			if (pro.portInfo != null && pro.portInfo.carstore != null) {
				// The left-refresh count shows the coupon field and the today count shows the
				// refresh field.
				mLeftShuaxinCount.setText(String.valueOf(pro.portInfo.carstore.coupon));
				mTodayShuaxinCount.setText(String.valueOf(pro.portInfo.carstore.refresh));
			}
			// Falls back to the person's name when companyName is null or empty.
			mUserStoreName.setText(TextUtils.isEmpty(pro.companyName) ? pro.name : pro.companyName);
		}
	}
	
	/**
	 * The string is shown as given, with no formatting or parsing.
	 */
	public void setProfileLeftMoney(String money) {
		mYueShowCount.setText(money);
	}

	@Override
	public void onClick(View v) {
		if (v == mUserBianji) {
			Intent intent = new Intent(mContext, PersonalInfoActivity.class);
			mContext.startActivity(intent);
		} else if (v == mYueLayout) {
			Intent intent = new Intent(mContext, WebActivity.class);
			// The balance page URL is BASE_URL plus the fixed path; type and title travel as
			// extras for WebActivity.
			intent.putExtra("web_url", CartierClient.BASE_URL + "m/pay/balance");
			intent.putExtra("type", 2);
			intent.putExtra("title", "余额");
			mContext.startActivity(intent);	
		}
	}

}
