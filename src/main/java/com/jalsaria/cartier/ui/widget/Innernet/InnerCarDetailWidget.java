/*
 * Shows one car listing as a row. The constructor inflates a fixed layout into this widget and
 * caches its text and image views, and initView fills them from an InnernetCarModel. Values
 * without a typed getter come from the car's string-keyed meta map, where a missing key switches a
 * row to placeholder text in grey. The cover picture is fetched asynchronously through the shared
 * ImageLoader, and a default drawable is shown while it loads, when it fails and when the car has
 * no images. Each conditional row sets both its present and absent state, so calling initView
 * again on the same widget leaves nothing from the earlier car.
 */
package com.jalsaria.cartier.ui.widget.Innernet;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class InnerCarDetailWidget extends LinearLayout {

	private final TextView carTitle;
	private final ImageView carImage;
	private final TextView car_distance;
	private final TextView firstRegistTime;
	private final TextView carPrice;
	private final TextView guohufee;
	private final TextView keepCarPrice,getKeepCarPriceDirec;
	private final TextView keepCarTime,getKeepCarTimeDirec; 
	private final TextView carArea;
	private final TextView createTime;
	
	public InnerCarDetailWidget(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with this widget as the root attaches the layout's children to it and returns
		// the widget itself, so the cast holds and the lookups below search this widget's own
		// subtree.
		LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.widget_innercar_detail, this);
		
		carTitle = (TextView)convertView.findViewById(R.id.car_title);
		carImage = (ImageView)convertView.findViewById(R.id.car_image);
		car_distance = (TextView)convertView.findViewById(R.id.car_distance);
		firstRegistTime = (TextView)convertView.findViewById(R.id.first_register_time);
		carPrice = (TextView)convertView.findViewById(R.id.price);
		guohufee = (TextView)convertView.findViewById(R.id.contains_guohufee);
		keepCarPrice = (TextView)convertView.findViewById(R.id.dingjin);
		getKeepCarPriceDirec = (TextView)convertView.findViewById(R.id.dingjin_direction);
		keepCarTime = (TextView)convertView.findViewById(R.id.keep_car_time);
		getKeepCarTimeDirec = (TextView)convertView.findViewById(R.id.keep_car_time_direction);
		carArea = (TextView)convertView.findViewById(R.id.car_city);
		createTime = (TextView)convertView.findViewById(R.id.car_time);
		
		View swipeLayout = convertView.findViewById(R.id.swipe_layout);
		// Resets the swipe container's scroll offset to the origin, so a new widget starts
		// unscrolled.
		swipeLayout.scrollTo(0, 0);

	}

	/**
	 * Precondition: car, its title and its meta map are non-null, and the meta values read here
	 * are Strings, since each is used or cast without a check.
	 */
	public void initView(final InnernetCarModel car) {
		String title = car.getTitle();
		// Titles longer than 25 characters are cut, so a 30-character title becomes its first 25
		// characters plus "...", 28 in all, while one of exactly 25 stays whole.
		if(title.length() > 25){
			title = title.substring(0, 25) + "...";
		}
		carTitle.setText(title);
		createTime.setText(DateFormatUtil.timeago(car.getCreatedAt()));
		carPrice.setText((car.getPrice()));
		
		HashMap<String, Object> carMeta = car.getMeta();
		
		// The fee label stays visible unless the entry exists and contains 不, so a missing entry
		// counts as shown.
		if(carMeta.containsKey("承担过户费")){
			String fee = (String)carMeta.get("承担过户费");
			if(fee.contains("不")){
				guohufee.setVisibility(View.GONE);
			}else{
				guohufee.setVisibility(View.VISIBLE);
			}
		}else{
			guohufee.setVisibility(View.VISIBLE);
		}
		
		// With a deposit entry, the value is shown in the highlight color with its direction hint;
		// without one, the hint is hidden and the placeholder is shown in grey.
		if(carMeta.containsKey("定金")){
			getKeepCarPriceDirec.setVisibility(View.VISIBLE);
			keepCarPrice.setTextColor(0xffff7700);
			keepCarPrice.setText((String)carMeta.get("定金"));
		}else{
			getKeepCarPriceDirec.setVisibility(View.GONE);
			keepCarPrice.setTextColor(0xff9f9f9f);
			keepCarPrice.setText("暂无");
		}
		
		// Same present and absent handling as the deposit row, applied to the hold-time entry.
		if(carMeta.containsKey("留车时间")){
			getKeepCarTimeDirec.setVisibility(View.VISIBLE);
			keepCarTime.setTextColor(0xffff7700);
			keepCarTime.setText((String)carMeta.get("留车时间"));
		}else{
			getKeepCarTimeDirec.setVisibility(View.GONE);
			keepCarTime.setTextColor(0xff9f9f9f);
			keepCarTime.setText("暂无");
		}
		
		// A missing mileage entry shows the placeholder text instead of a value and unit.
		car_distance.setText(carMeta.get("行驶里程") != null ? (String)carMeta.get("行驶里程")+"万公里" : "暂无");
		firstRegistTime.setText((car.getFirstRegisterTime()));
		carArea.setText(car.getCity());
		// Only the first image's small URL is loaded; a null or empty list goes straight to the
		// default drawable.
		if(car.getImagesUrlModel() !=null && car.getImagesUrlModel().size()>0){
			ImageLoader.getInstance().displayImage(car.getImagesUrlModel().get(0).small,carImage, new ImageLoadingListener() {
				// Shows the default image while the download runs, so the previous picture does
				// not remain in the view.
				@Override
		    	public void onLoadingStarted(String arg0, View arg1) {
					((ImageView)arg1).setImageResource(R.drawable.default_image);
		    	}
		    	@Override
		    	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					((ImageView)arg1).setImageResource(R.drawable.default_image);
		    	}
		    	@Override
		    	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					((ImageView)arg1).setImageBitmap(arg2);
					// Clears the view's background once a real bitmap is in place.
					arg1.setBackgroundResource(android.R.color.transparent);
		    	}
		    	// On cancel nothing changes, which leaves the default image set at start.
		    	@Override
		    	public void onLoadingCancelled(String arg0, View arg1) {
		    	}
		    });
		}else{
			carImage.setImageResource(R.drawable.default_image);
		}
	}
}
