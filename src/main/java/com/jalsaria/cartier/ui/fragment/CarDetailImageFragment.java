/*
 * Shows one car image loaded from a URL and reports taps on it along with a stored number.
 * onCreate reads the number and the image URL from the arguments bundle. onCreateView then
 * inflates the layout, attaches the click listener if one was set and starts the asynchronous load
 * with the current display options. Both the listener and the options are read only in
 * onCreateView, so setOnImageClickListener and setLoadingImagRes must be called before the view is
 * created.
 */
package com.jalsaria.cartier.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsaria.cartier.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 *         汽车详情页的图片页展示
 */
public class CarDetailImageFragment extends Fragment {

	private int mNum;
	private String mImageUrl;
	private ImageView mImageView;
	private OnPagerItemClickListener listener;
	/**
	 * Caches on disk and in memory and decodes as RGB_565, which takes two bytes per pixel instead
	 * of the four of ARGB_8888. The drawables fill the view while loading and after a failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnLoading(R.drawable.car_image_loading)
			.showImageOnFail(R.drawable.car_image_none)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * Replaces the whole options object, keeping every setting except the loading placeholder.
	 */
	public void setLoadingImagRes(int resid){
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(resid)
				.showImageOnFail(R.drawable.car_image_none)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the number defaults to 1 and the URL to empty, and an empty URL skips
		// loading altogether.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		mImageUrl=getArguments() != null ? getArguments().getString("image") : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.car_detail_image, null);
		mImageView = (ImageView) v.findViewById(R.id.image);
		// The listener is read only here, so setting it after the view exists does not attach it.
		if(listener!=null){
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onItemClick(mNum);
				}
			});
		}
		// With an empty URL no load runs and no placeholder is applied, so the view keeps what the
		// layout defines.
		if(!TextUtils.isEmpty(mImageUrl)){
			ImageLoader.getInstance().displayImage(mImageUrl, mImageView,options);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	/**
	 * 图片点击回调接口
	 *
	 */
	public interface OnPagerItemClickListener{
		public void onItemClick(int position);
	}
	public void setOnImageClickListener(OnPagerItemClickListener listener){
		this.listener=listener;
	}

}
