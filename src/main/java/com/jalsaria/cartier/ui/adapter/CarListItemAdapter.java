/*
 * Feeds a ListView with one row per SecondCarModel, read by position from its own LinkedList
 * through getCount, getItem and getView. Each getView call reuses a recycled row through
 * ViewHolder and resets every field. It then fills in the price, the distance with the year, the
 * province with a relative time, the badge views, and a title that cutOutTitle shortens to leave
 * room for the visible badges. The first car image is loaded asynchronously with ImageLoader, and
 * the default drawable shows until it arrives or if loading fails.
 */
package com.jalsaria.cartier.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class CarListItemAdapter extends BaseAdapter {
	
	// Backing rows in display order; either a copy made here or, through the LinkedList overloads,
	// the caller's own list.
	private LinkedList<SecondCarModel> mListData;
	
	private Context mContext;
	
	public CarListItemAdapter(Context context, List<SecondCarModel> ListData) {
		mContext = context;
		// Copies into a fresh list, so later changes to the caller's list do not reach the
		// adapter.
		mListData = new LinkedList<SecondCarModel>();
		for(SecondCarModel car:ListData){
			mListData.addLast(car);
		}
		
	}
	
	public CarListItemAdapter(Context context, LinkedList<SecondCarModel> ListData) {
		mContext = context;
		// Keeps the caller's list itself, so changes to it are read by the next getCount and
		// getView without calling setDataList.
		mListData = ListData;
		
	}
	
	public void setDataList(List<SecondCarModel> ListData){
		// Clears the current backing list in place before copying; if that list came in through a
		// LinkedList overload, the caller's list is emptied too.
		mListData.clear();
		for(SecondCarModel car:ListData){
			mListData.addLast(car);
		}
		this.notifyDataSetChanged();
	}
	
	public void setDataList(LinkedList<SecondCarModel> ListData){
		// Swaps in the caller's list instead of copying; an argument whose static type is
		// LinkedList picks this overload at compile time.
		mListData = ListData;
		this.notifyDataSetChanged();
	}

	public List<SecondCarModel> getDataList() {
		return mListData;
	}

	public int getCount() {
		return mListData.size();
	}
	
	public Object getItem(int position) {
		return mListData.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	// Lays a title out in 15-character chunks, keeping at most 30, and cuts the last chunk to 15
	// minus flagNum characters. With flagNum 2 the limit is 13: a 14-character title becomes its
	// first 11 characters plus " ...", a 20-character title keeps 15 and recurses on 5, which fit,
	// so all 20 stay, and a 40-character title ends up at 30.
	private String cutOutTitle(String carTitle, int flagNum){
		int length = carTitle.length();
		int line = 15;
		line -= flagNum;
		if(length <= line){
			return carTitle;
		}else if(length < 15){
			return carTitle.substring(0, line - 2) + " ...";
		}else{
			if(carTitle.length() > 30){
				carTitle = carTitle.substring(0, 30);
			}
			return carTitle.substring(0, 15) + cutOutTitle(carTitle.substring(15), flagNum);
		}
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates the row and looks up its child views only when no recycled row is given; the
		// holder is stored as the tag, so later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.car_list_item_layout, null);
			holder.carTitle = (TextView) convertView.findViewById(R.id.car_title);
			holder.carPrice = (TextView) convertView.findViewById(R.id.car_price);
			holder.carDistance = (TextView) convertView.findViewById(R.id.car_distance);
			holder.carLocation = (TextView) convertView.findViewById(R.id.car_location);
			holder.carTime = (TextView) convertView.findViewById(R.id.car_time);
			holder.carImage = (ImageView) convertView.findViewById(R.id.car_image);
			holder.carHuoJi = (TextView) convertView.findViewById(R.id.car_huoji);
			holder.carZhiDing = (TextView) convertView.findViewById(R.id.car_zhiding);
			holder.carJuCheShang = (TextView) convertView.findViewById(R.id.car_jucheshang);
			holder.carZhiZun = (ImageView) convertView.findViewById(R.id.car_zhizun);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		

		// Resets every field first because a recycled row still shows the previous car's text,
		// image and badges.
		holder.carTitle.setText("");
		holder.carPrice.setText("");
		holder.carDistance.setText("");
		holder.carImage.setImageResource(R.drawable.default_image);
		holder.carLocation.setText("");
		holder.carTime.setText("");
		holder.carHuoJi.setVisibility(View.GONE);
		holder.carZhiDing.setVisibility(View.GONE);
		holder.carJuCheShang.setVisibility(View.GONE);
		
		SecondCarModel secondCarModel = mListData.get(position);
		// A null entry leaves the row blank, with only the default image.
		if(secondCarModel != null){

			holder.carPrice.setText(secondCarModel.价格);
			
			String carDis = secondCarModel.getCarDistance();
			if(TextUtils.isEmpty(carDis))
				carDis = "";
			
			String nianfen = secondCarModel.getCarYear();
			if(!TextUtils.isEmpty(nianfen)){
				
				// Joins distance and year with " | ", so distance D and year Y give "D | Y"; when
				// only one is present it is shown alone.
				if(carDis.length() > 0)
					carDis += " | " +  nianfen;
				else
					carDis = nianfen;
				
				
			}
			holder.carDistance.setText(carDis);

			// createdTime is in seconds; multiplying by 1000L turns it into milliseconds using
			// long arithmetic, so large values do not overflow int.
			holder.carTime.setText(secondCarModel.getCarProvince() + " " + DateFormatUtil.timeago(
					new Date(secondCarModel.createdTime * 1000L)));
			
			// flagNum counts title characters given up to visible badges: one for each badge and
			// two for the carJuCheShang badge. That makes at most 5, which leaves 10 characters
			// for the last title chunk.
			int flagNum = 0;
			if (secondCarModel.hasBuySuperUrgent()) {
				holder.carHuoJi.setVisibility(View.VISIBLE);
				flagNum += 1;
			} else {
				holder.carHuoJi.setVisibility(View.GONE);
			}
			if (secondCarModel.hasBuyZhiding()) {
				holder.carZhiDing.setVisibility(View.VISIBLE);
				flagNum += 1;
			} else {
				holder.carZhiDing.setVisibility(View.GONE);
			}
			if (secondCarModel.isPostedByJucheshang()) {
				holder.carJuCheShang.setVisibility(View.VISIBLE);
				flagNum += 2;
			} else {
				holder.carJuCheShang.setVisibility(View.GONE);
			}
			if(secondCarModel.hasBuyBiddingSuperUrgent()){
				holder.carZhiZun.setVisibility(View.VISIBLE);
				flagNum += 1;
			}else{
				holder.carZhiZun.setVisibility(View.GONE);
			}
			String carTitle = secondCarModel.title;
			
			
			
			carTitle = cutOutTitle(carTitle, flagNum);
			holder.carTitle.setText(carTitle);
			// The background keeps the placeholder behind the image until onLoadingComplete makes
			// it transparent.
			holder.carImage.setBackgroundResource(R.drawable.default_image);
			if(secondCarModel.images != null && secondCarModel.images.size() > 0){
				// Loads only the first image, using its square_180 URL with "180x180" replaced by
				// "bd".
				ImageLoader.getInstance().displayImage(secondCarModel.images.get(0).square_180.replace("180x180", "bd"), holder.carImage, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ImageView) view).setImageResource(R.drawable.default_image);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						((ImageView) view).setImageResource(R.drawable.default_image);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						((ImageView) view).setImageBitmap(loadedImage);
						view.setBackgroundResource(android.R.color.transparent);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});;
			}else
				holder.carImage.setImageResource(R.drawable.default_image);
			
		}else{
			holder.carImage.setImageResource(R.drawable.default_image);
		}
		


		return convertView;
	}
	
	// Caches the row's child views, so getView looks them up once per inflated row.
	static class ViewHolder{
		TextView carTitle;
		TextView carPrice;
		TextView carDistance;
		TextView carLocation;
		TextView carTime;
		ImageView carImage;
		TextView carHuoJi;
		TextView carZhiDing;
		TextView carJuCheShang;
		ImageView carZhiZun;
	}
}
