/*
 * Binds a list of wanted-car entries to list rows, each showing title, relative posting time,
 * optional detail text, price range, area, poster name, avatar, a badge and a color swatch.
 * getView inflates the row layout once, caches its child views in a ViewHolder kept as the row's
 * tag, and refills them on every bind so recycled rows show no stale state. Each row has two click
 * targets: one opens the dialer with the poster's number; the other sends a RongIM rich message
 * about the entry, opens a private chat with the poster and records a tracking event. The adapter
 * holds the caller's list by reference, and setDataList swaps it and redraws.
 */
package com.jalsaria.cartier.ui.activity.purchase.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CarMetaData;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.widget.DashedLine;
import com.jalsaria.cartier.ui.widget.RoundCornerView;
import com.jalsaria.cartier.ui.widget.RoundImageView;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.PostCarListString;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class PurchaseListItemAdapter extends BaseAdapter {

	private Context mContext;

	private List<WantedCarModel> mListData;

	public PurchaseListItemAdapter(Context context, List<WantedCarModel> listData) {
		mContext = context;
		mListData = listData;
	}

	// Replaces the backing list by reference and redraws; later changes made by the caller to that
	// list show up only after another notifyDataSetChanged.
	public void setDataList(List<WantedCarModel> listData) {
		mListData = listData;
		notifyDataSetChanged();
	}

	public List<WantedCarModel> getDataList() {
		return mListData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable once the list is swapped or reordered.
		return position;
	}

	// Cuts text into 15-character pieces joined with no separator, stopping after 30 characters.
	// Example with lenLabel 3: 20 characters become the first 15 plus a recursive call on the last
	// 5, which fits in 12 and is kept whole. 14 characters exceed 12 but are under 15, so the
	// first 10 are kept and " ..." is appended.
	private String cutOutTitle(String text, int lenLabel)
	{
		String result = "";
		int lenText = text.length();

		final int TITLE_LINE_LENGTH = 15;
		if (lenText <= TITLE_LINE_LENGTH - lenLabel) {
			result += text;
		} else if (lenText < TITLE_LINE_LENGTH) {
			result += text.substring(0, TITLE_LINE_LENGTH - lenLabel - 2);
			result += " ...";
		} else {
			if (lenText > 30)
				text = text.substring(0, 30);
			result += text.substring(0, TITLE_LINE_LENGTH);
			result += cutOutTitle(text.substring(TITLE_LINE_LENGTH), lenLabel);
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final WantedCarModel car = mListData.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.purchase_list_item_layout, null);
			holder.carTitle = (TextView) convertView.findViewById(R.id.car_title);
			holder.carTime = (TextView) convertView.findViewById(R.id.car_time);
			holder.carTel = (RelativeLayout) convertView.findViewById(R.id.car_tel_layout);
			holder.carMsg = (RelativeLayout) convertView.findViewById(R.id.car_msg_layout);
			holder.carDetail = (TextView) convertView.findViewById(R.id.car_detail);
			holder.carPrice = (TextView) convertView.findViewById(R.id.car_price);
			holder.carArea = (TextView) convertView.findViewById(R.id.car_area);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.mProfileAvaterImageView = (RoundImageView) convertView.findViewById(R.id.profile_avater);
			holder.car_renzheng = (TextView) convertView.findViewById(R.id.car_renzheng);
			holder.color_preview = (RoundCornerView) convertView.findViewById(R.id.color_preview);
			holder.carColorText = (TextView) convertView.findViewById(R.id.color_text);
			holder.detailDivider = (DashedLine) convertView.findViewById(R.id.divider_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.carTitle.setText(car.getTitle());
		// createdTime is in seconds; the 1000L factor makes the product a long in milliseconds for
		// Date.
		holder.carTime.setText(DateFormatUtil.timeago(new Date(
				car.createdTime * 1000L)));

		String wantedDetail = car.getContent();
		// Both branches set visibility because a recycled row may still show the previous entry's
		// detail and divider.
		if (!TextUtils.isEmpty(wantedDetail)) {
			holder.carDetail.setVisibility(View.VISIBLE);
			holder.detailDivider.setVisibility(View.VISIBLE);
			holder.carDetail.setText(wantedDetail);
		} else {
			holder.carDetail.setVisibility(View.GONE);
			holder.detailDivider.setVisibility(View.GONE);
		}

		String priceText = CarInfoUtil.convertPriceLabel(car.wantedPriceFrom, car.wantedPriceTo);
		holder.carPrice.setText(priceText);
		String areaText = CarInfoUtil.getAreaText(car.wantedArea);
		holder.carArea.setText(areaText);
		holder.userName.setText(car.getUser().getName());

		HashMap<String, CarMetaData> metaData = car.getMetaData();

		// A missing color key, an empty label and an unknown color name all fall back to a white
		// swatch; only the first two also show the fallback label instead of the name.
		if (metaData.containsKey("车辆颜色")) {
			String color = metaData.get("车辆颜色").getLabel();
			if (!TextUtils.isEmpty(color)) {
				if(PostCarListString.mPostCarColorHashMap.containsKey(color)) {
					holder.color_preview.setColor(PostCarListString.mPostCarColorHashMap.get(color));
				} else {
					holder.color_preview.setColor(Color.WHITE);
				}
				holder.carColorText.setText(color);
			} else {
				holder.color_preview.setColor(Color.WHITE);
				holder.carColorText.setText("不限");
			}
		} else {
			holder.color_preview.setColor(Color.WHITE);
			holder.carColorText.setText("不限");
		}

		// The avatar URL is the first image's square_180 link with "180x180" replaced by "bd".
		if(car.getUser().image != null && car.getUser().image.size() > 0) {
			ImageLoader.getInstance().displayImage(car.getUser().image.get(0).square_180.replace("180x180", "bd"), holder.mProfileAvaterImageView);
		} else {
			// Cancelling stops a pending load started for this recycled view's previous entry from
			// overwriting the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.mProfileAvaterImageView);
			holder.mProfileAvaterImageView.setImageResource(R.drawable.purchase_none);
		}
		final Profile mProfile = car.getUser();
		// The badge shows only when portType is "302" and portEnd, in seconds, is still in the
		// future; a non-numeric portEnd makes Long.valueOf throw out of getView. INVISIBLE keeps
		// the badge's space so the row layout does not shift.
		if(mProfile.portType != null && mProfile.portType.equals("302")
				&& mProfile.portEnd != null && (Long.valueOf(mProfile.portEnd) * 1000) > System.currentTimeMillis()) {
			holder.car_renzheng.setVisibility(View.VISIBLE);
		} else {
			holder.car_renzheng.setVisibility(View.INVISIBLE);
		}

		// Listeners are set again on every bind so they use this position's entry, not the one the
		// recycled row held before.
		holder.carTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Uri uri = Uri.parse("tel:"+car.user.mobile);
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				mContext.startActivity(intent);
			}
		});

		holder.carMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Does nothing at all when the RongIM instance is absent.
				if (RongIM.getInstance() == null) return;

				// Any exception while building or sending the message is only printed, and the
				// chat still opens below.
				try {

					//创建消息实例,参数1为标题，参数2为摘要，参数3为图片的 URL
					String content = car.content;
					if (TextUtils.isEmpty(content)) {
						content = "二手车";
					}
					String title = car.title;
					if (TextUtils.isEmpty(title)) {
						title = "二手车";
					}
					// Used as the message image when the entry has no pictures.
					String imageurl = "http://file.cdn.example/placeholder.png";
					if (car.images.size() > 0) {
						imageurl = car.images.get(0).square_180.replace("180x180", "bd");
					}
					RichContentMessage richContentMessage = new RichContentMessage(title, content, imageurl);

					//为该消息设置附加信息
					richContentMessage.setExtra(car.id);

					// Sends to a private conversation keyed by the poster's id, with a fixed push
					// text and the poster's id as push data; both callbacks are empty, so the send
					// result is ignored.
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

				// The chat opens right after the send is requested, without waiting for the
				// callback.
				RongIM.getInstance().startPrivateChat(mContext, car.getUser().getId(), car.getUser().getName());
				EventInfo eventInfo = new EventInfo();
				// Records a "Sixin" event with the entry id and the current network type.
				eventInfo.initInfo("Sixin", car.id, NetworkUtil.getNetworkType(mContext));
				TrackInfo.getInstance().addEvent(eventInfo);
			}
		});

		return convertView;
	}

	// Holds the looked-up child views of one inflated row so rebinding avoids repeated
	// findViewById calls.
	static class ViewHolder {
		TextView carTitle;
		TextView carTime;
		RelativeLayout carTel;
		RelativeLayout carMsg;
		TextView carDetail;
		TextView carPrice, carArea, userName, car_renzheng;
		RoundImageView mProfileAvaterImageView;
		RoundCornerView color_preview;
		TextView carColorText;
		DashedLine detailDivider;
	}

}
