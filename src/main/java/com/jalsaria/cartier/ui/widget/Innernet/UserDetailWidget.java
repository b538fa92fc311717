/*
 * Shows the other party of a deal, buyer or seller, with call and chat actions. initView fills the
 * name and phone, sets the labels from the isBuyer flag and installs both click handlers. The call
 * action opens the dialer. The chat action sends the car as a rich-content card through RongIM,
 * opens a private chat and records a tracking event. Each initView call replaces the listeners, so
 * they act on the profile and car from the latest call.
 */
package com.jalsaria.cartier.ui.widget.Innernet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.utils.NetworkUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

public class UserDetailWidget extends LinearLayout {

	private final TextView userName;
	private final TextView userNameTitle;
	private final TextView userTelTitle;
	private final TextView userTel;
	private final LinearLayout msgButton;
	private final LinearLayout telButton;	
	private final Context mContext;	
	public UserDetailWidget(final Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.widget_inneruser_detail, this);
		userName = (TextView)convertView.findViewById(R.id.user_name);
		userNameTitle = (TextView)convertView.findViewById(R.id.user_name_title);
		userTelTitle = (TextView)convertView.findViewById(R.id.user_tel_title);
		userTel = (TextView)convertView.findViewById(R.id.user_tel);
		msgButton  = (LinearLayout)convertView.findViewById(R.id.car_msg_layout);
		telButton = (LinearLayout)convertView.findViewById(R.id.car_tel_layout);
	}

	/**
	 * isBuyer only changes the two labels; the name and phone come from profile either way.
	 */
	public void initView(final Profile profile,final InnernetCarModel car,boolean isBuyer) {
		userName.setText(profile.getName());
		userTel.setText(profile.getMobile());
		
		if(isBuyer){
			userNameTitle.setText("买家名称");
			userTelTitle.setText("买家电话");
		}else{
			userNameTitle.setText("卖家名称");
			userTelTitle.setText("卖家电话");
		}
		
		telButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user. The number is read from the mobile field at click time, not
				// from the shown text.
				Uri uri = Uri.parse("tel:" + profile.mobile);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				mContext.startActivity(intent);
			}
		});
		
		msgButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a RongIM instance the click does nothing: no message is sent, no chat
				// opens and no event is recorded.
				if (RongIM.getInstance()!=null) {
					try {
						String carDetai = car.getDetail();
						
						// A null or empty detail or title falls back to a fixed default text, and
						// an empty image array falls back to a fixed default image URL, so the
						// card always has all three parts.
						if(TextUtils.isEmpty(carDetai)){
							carDetai = "二手车";
						}
						String carTitle = car.getTitle();
						
						if(TextUtils.isEmpty(carTitle)){
							carTitle = "二手车";
						}
						
						String image = "http://static.example/placeholder.png";
						if(car.getImages().length>0){
							image = car.getImages()[0];
						}
						RichContentMessage mRichContentMessage = new RichContentMessage(carTitle, carDetai, image);
						// The car's id travels as the message extra. In sendMessage, the push text
						// and push data follow the message, and the recipient's profile id serves
						// as the push data.
						mRichContentMessage.setExtra(car.getId());
						RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
										profile.getId(),mRichContentMessage, "您收到了一条新消息", profile.getId(), new RongIMClient.SendMessageCallback() {

								@Override
								public void onSuccess(
										Integer arg0) {
								}

								@Override
								public void onError(
										Integer arg0,RongIMClient.ErrorCode arg1) {
								}
						});
					} catch (Exception e) {
						// Any exception while building or sending the card, such as a null image
						// array, is only printed, and the chat below still opens.
						e.printStackTrace();
					}
			
					RongIM.getInstance().startPrivateChat(mContext,profile.getId(), profile.getName());
					EventInfo info = new EventInfo();
					// The event records the tag Sixin, the car id and the current network type,
					// and is then handed to the shared TrackInfo instance.
					info.initInfo("Sixin", car.getId(),NetworkUtil.getNetworkType(mContext));

					TrackInfo.getInstance().addEvent(info);
				}
			}
		});
	}
}
